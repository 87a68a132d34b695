/*
 * Supplies EmbeddedUser.CREATOR, which Android calls to rebuild embedded users and typed arrays
 * from a Parcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class EmbeddedUserCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new EmbeddedUser(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EmbeddedUser[size];
	}
}
