/*
 * Parcelable creator that rebuilds a LoginInfo through its package-private parcel constructor and
 * allocates typed arrays.
 */
package com.ellenor.allklips.common.auth;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginInfoCreator implements Parcelable.Creator<LoginInfo> {

	@Override
	public LoginInfo createFromParcel(Parcel source) {
		return new LoginInfo(source);
	}

	@Override
	public LoginInfo[] newArray(int size) {
		return new LoginInfo[size];
	}
}
