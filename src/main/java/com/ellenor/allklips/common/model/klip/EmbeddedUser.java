/*
 * Carries the short user record embedded in comments and loves: id, name and profile image. Gson
 * fills it from JSON, and it is parcelled as three strings in a fixed order shared by the
 * constructor and writeToParcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EmbeddedUser implements Parcelable {
	
	public static final Creator<EmbeddedUser> CREATOR = new EmbeddedUserCreator();


	/*
	 * Properties
	 */
	@SerializedName("_ref")
	public String id;
	
	public String name;
	
	/**
	 * The JSON key "profileImg" fills this field.
	 */
	@SerializedName("profileImg")
	public String profile;
	
	
	/*
	 * Accessor / Instance
	 */
	public EmbeddedUser() {
	}
	

	/*
	 * Accessor / Parcelable
	 */
	EmbeddedUser(Parcel in) {
		id = in.readString();
		name = in.readString();
		profile = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(profile);
	}
	
}
