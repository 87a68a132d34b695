/*
 * Rebuilds Account objects from a Parcel through Account's package-private Parcel constructor, and
 * allocates typed Account arrays.
 */
package com.ellenor.allklips.common.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AccountCreator implements
		Parcelable.Creator<Account> {
	@Override
	public final Account createFromParcel(Parcel src) {
		return new Account(src);
	}

	@Override
	public final Account[] newArray(int size) {
		return new Account[size];
	}
}
