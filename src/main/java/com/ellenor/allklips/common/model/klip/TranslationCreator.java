/*
 * Supplies Translation.CREATOR, which Android calls to rebuild translations and typed arrays from
 * a Parcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class TranslationCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new Translation(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Translation[size];
	}
}
