/*
 * Parcelable creator that rebuilds a TokenInfo through its protected parcel constructor and
 * allocates typed arrays.
 */
package com.ellenor.allklips.common.auth;

import android.os.Parcel;
import android.os.Parcelable;

final class TokenInfoCreator implements Parcelable.Creator<TokenInfo> {

	@Override
	public TokenInfo createFromParcel(Parcel source) {
		return new TokenInfo(source);
	}

	@Override
	public TokenInfo[] newArray(int size) {
		return new TokenInfo[size];
	}
}
