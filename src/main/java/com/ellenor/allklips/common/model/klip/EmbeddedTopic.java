/*
 * Carries a topic's id, name, profile and slug as embedded inside a klip. Gson fills it from JSON,
 * and the object is parcelled as four strings. The constructor reads them in the same order that
 * writeToParcel writes them.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EmbeddedTopic implements Parcelable {
	
	public static final Creator<EmbeddedTopic> CREATOR = new EmbeddedTopicCreator();
	

	/*
	 * Properties
	 */
	@SerializedName("_id")
	public String id;
	
	public String name;
	
	public String profile;

	public String slug;
	
	
	/*
	 * Accessor / Instance
	 */
	public EmbeddedTopic() {
	}
	
	/**
	 * This Parcel constructor is public, so other code can also build a topic straight from a
	 * Parcel positioned at these four strings.
	 */
	public EmbeddedTopic(Parcel in) {
		id = in.readString();
		name = in.readString();
		profile = in.readString();
		slug = in.readString();
	}
	
	
	/*
	 * Methods / Parcelable
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(profile);
		dest.writeString(slug);
	}
	
		
}
