/*
 * Token info extended with the logged-in user and a signup flag, carried between Android
 * components as a Parcelable.
 */
package com.ellenor.allklips.common.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellenor.allklips.common.model.User;

public class LoginInfo extends TokenInfo implements Parcelable {

	public final User user;
	public final boolean signup;

	LoginInfo(Parcel in) {
		super(in);
		this.user = in.readParcelable(LoginInfo.class.getClassLoader());
		// Reads after the inherited token fields, in the order writeToParcel writes them; 0
		// decodes to true, matching the write below.
		this.signup = (in.readInt() == 0);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeParcelable(this.user, 0);
		dest.writeInt(signup ? 0 : 1);
	}

	public static final Parcelable.Creator<LoginInfo> CREATOR = new LoginInfoCreator();
}
