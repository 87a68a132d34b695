/*
 * Rebuilds Account objects for Account.CREATOR through Account's package-private Parcel
 * constructor, and sizes Account arrays.
 */
package com.ellenor.allklips.common.model.topic;

import android.os.Parcel;
import android.os.Parcelable;

final class AccountCreator implements Parcelable.Creator<Account>
{

	@Override
	public final Account createFromParcel(Parcel in) {
		return new Account(in);
	}

	@Override
	public final Account[] newArray(int size) {
		return new Account[size];
	}

}
