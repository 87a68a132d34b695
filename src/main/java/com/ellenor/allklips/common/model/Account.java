/*
 * Holds one external service account linked to a user, filled from JSON by Gson (keys "uid",
 * "uname" and "name" fill accountId, accountName and userName) and carried across Android Parcels.
 * writeToParcel and the Parcel constructor, reached through AccountCreator, must write and read
 * the same eight values in the same order.
 */
package com.ellenor.allklips.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * External service accounts an user registered.
 */
public class Account implements Parcelable {

	public String provider;
	@SerializedName("uid")
	public String accountId;
	@SerializedName("uname")
	public String accountName;

	public String displayName;

	@SerializedName("name")
	public String userName;
	public String gender;
	public String[] emails;
	public String[] photos;

	public Account() {
	}

	public static final Parcelable.Creator<Account> CREATOR = new AccountCreator();

	Account(Parcel src) {
		this.provider = src.readString();
		this.accountId = src.readString();
		this.accountName = src.readString();
		this.displayName = src.readString();
		this.userName = src.readString();
		this.gender = src.readString();
		this.emails = src.createStringArray();
		this.photos = src.createStringArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.provider);
		dest.writeString(this.accountId);
		dest.writeString(this.accountName);
		dest.writeString(this.displayName);
		dest.writeString(this.userName);
		dest.writeString(this.gender);
		dest.writeStringArray(this.emails);
		dest.writeStringArray(this.photos);
	}
}
