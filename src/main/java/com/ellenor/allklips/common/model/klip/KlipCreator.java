/*
 * Supplies Klip.CREATOR, which Android calls to rebuild klips and typed klip arrays from a Parcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class KlipCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new Klip(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Klip[size];
	}
}
