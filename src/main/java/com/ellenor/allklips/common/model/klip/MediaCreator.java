/*
 * Supplies Media.CREATOR, which Android calls to rebuild media items and typed arrays from a
 * Parcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new Media(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Media[size];
	}
}
