/*
 * Records one love on a klip: its id, when it happened and the embedded user who gave it. Gson
 * fills it from JSON, and it is parcelled as a string, a long timestamp and a nested EmbeddedUser,
 * in that order.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Love implements Parcelable {
	
	public static final Creator<Love> CREATOR = new LoveCreator();

	
	/*
	 * Properties
	 */
	@SerializedName("_id")
	public String id;
	
	/**
	 * The JSON key "when" fills this date.
	 */
	@SerializedName("when")
	public Date lovedAt;
	
	public EmbeddedUser user;
	

	/*
	 * Accessor / Instance
	 */
	public Love() {
	}

	
	/*
	 * Accessor / Parcelable
	 */
	Love(Parcel in) {
		id = in.readString();
		long timeMillis = in.readLong();
		// -1 was written for a null date, so it turns back into null here.
		lovedAt = timeMillis == -1L ? null : new Date(timeMillis);
		// Love's class loader lets the nested EmbeddedUser's CREATOR be resolved.
		user = in.readParcelable(Love.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeLong(lovedAt != null ? lovedAt.getTime() : -1L);
		dest.writeParcelable(user, 0);
	}
	
}
