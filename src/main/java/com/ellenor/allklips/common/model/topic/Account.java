/*
 * Holds one account entry of a topic. Gson fills it from JSON through the SerializedName keys, and
 * it flattens itself into an Android Parcel. writeToParcel and the Parcel constructor must handle
 * the six fields in the same order, or every later field shifts.
 */
package com.ellenor.allklips.common.model.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Account implements Parcelable {

	public String displayName;

	public String provider;

	@SerializedName(value = "uid")
	public String userId;

	@SerializedName(value = "uname")
	public String userName;

	public Date updated;

	public String status;

	public static final Creator<Account> CREATOR = new AccountCreator();

	Account(Parcel in) {
		this.displayName = in.readString();
		this.provider = in.readString();
		this.userId = in.readString();
		this.userName = in.readString();

		// -1 stands for a missing updated date, matching what writeToParcel writes when updated is
		// null.
		long timestamp = in.readLong();
		if (timestamp != -1) {
			this.updated = new Date(timestamp);
		}

		this.status = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.displayName);
		dest.writeString(this.provider);
		dest.writeString(this.userId);
		dest.writeString(this.userName);

		if (updated != null) {
			dest.writeLong(this.updated.getTime());
		} else {
			dest.writeLong(-1);
		}

		dest.writeString(this.status);
	}

}
