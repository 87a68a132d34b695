/*
 * Supplies PictureInfo.CREATOR, which Android calls to rebuild pictures and typed picture arrays
 * from a Parcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class PictureInfoCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new PictureInfo(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new PictureInfo[size];
	}
}
