/*
 * Access token with an expiry time in seconds, compared by value and written to parcels. Gson maps
 * the expiry field under the JSON name expiresAt.
 */
package com.ellenor.allklips.common.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellenor.allklips.common.util.ObjectUtils;

public class TokenInfo implements Parcelable {

	public final String accessToken;
	@SerializedName("expiresAt")
	public final long expirationTimeInSec;

	public TokenInfo(String token, long expiresAt) {
		this.accessToken = token;
		this.expirationTimeInSec = expiresAt;
	}

	public TokenInfo(TokenInfo token) {
		this(token.accessToken, token.expirationTimeInSec);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		// Requires the exact same class, so a subclass instance never equals a plain TokenInfo
		// with the same token and expiry.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		TokenInfo that = (TokenInfo) obj;
		return ((this.expirationTimeInSec == that.expirationTimeInSec)
				&& ObjectUtils.equalsNullSafe(this.accessToken, that.accessToken));
	}

	@Override
	public int hashCode() {
		int result = (accessToken != null ? accessToken.hashCode() : 0);
		// Folds the long into an int by xoring its high and low halves, e.g. (1L<<32)|5 gives 1^5
		// = 4, then mixes that with the token hash.
		result = 31 * result + (int)(expirationTimeInSec^(expirationTimeInSec>>>32));
		return result;
	}

	@Override
	public String toString() {
		return "accessToken=" + accessToken
				+ ", expirationTimeInSec=" + expirationTimeInSec;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.accessToken);
		dest.writeLong(this.expirationTimeInSec);
	}

	/**
	 * Reads in the order writeToParcel writes, string then long; subclasses call this first and
	 * read their own fields after it.
	 */
	protected TokenInfo(Parcel in) {
		this.accessToken = in.readString();
		this.expirationTimeInSec = in.readLong();
	}

	public static final Parcelable.Creator<TokenInfo> CREATOR = new TokenInfoCreator();
}
