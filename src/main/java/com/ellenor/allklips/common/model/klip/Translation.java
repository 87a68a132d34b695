/*
 * Holds one translated text with its language and provider. Gson fills it from JSON. It is
 * parcelled as three strings in a fixed order shared by the constructor and writeToParcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Translation implements Parcelable {
	
	public static final Creator<Translation> CREATOR = new TranslationCreator();
	

	/*
	 * Properties
	 */
	@SerializedName("lang")
	public String language;

	public String text;
	
	public String provider;
	
	
	/*
	 * Accessor / Instance
	 */
	public Translation() {
	}

	
	/*
	 * Accessor / Parcelable
	 */
	Translation(Parcel in) {
		// Reads language, text and provider in the same order writeToParcel writes them.
		language = in.readString();
		text = in.readString();
		provider = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(language);
		dest.writeString(text);
		dest.writeString(provider);
	}
	
}
