/*
 * Holds a klip author's id, display name, photo URLs and status. Gson fills it from JSON, and it
 * crosses Android component boundaries as a Parcelable. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Author implements Parcelable {
	
	public static final Creator<Author> CREATOR = new AuthorCreator();
	

	public static enum AuthorStatus {
		NOT_FOUND, BLOCKED, NONE;
		
		/**
		 * Treats a missing status the same as NONE, so callers need no separate null check.
		 */
		public static boolean isNone(AuthorStatus authorStatus) {
			return authorStatus == null || authorStatus == NONE;
		}
	}


	/*
	 * Properties
	 */
	@SerializedName("_id")
	public String id;

	public String displayName;

	public String[] photos;

	public AuthorStatus status;

	
	/*
	 * Accessor / Instance
	 */
	public Author() {
	}
	
	
	/*
	 * Accessor / Parcelable
	 */
	Author(Parcel in) {
		id = in.readString();
		displayName = in.readString();
		photos = in.createStringArray();
		// The enum travels through Java serialization, so a null status is written and read back
		// as null.
		status = (AuthorStatus) in.readSerializable();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(displayName);
		dest.writeStringArray(photos);
		dest.writeSerializable(status);
	}
	
}
