/*
 * Supplies Love.CREATOR, which Android calls to rebuild loves and typed love arrays from a Parcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class LoveCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new Love(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Love[size];
	}
}
