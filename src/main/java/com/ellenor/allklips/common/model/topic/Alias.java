/*
 * Holds one alternative name of a topic with its language, read from the JSON keys lang and value.
 * It is parcelled as two strings that are written and read in the same order.
 */
package com.ellenor.allklips.common.model.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Alias implements Parcelable {

	@SerializedName(value = "lang")
	public String language;

	@SerializedName(value = "value")
	public String name;

	public static final Creator<Alias> CREATOR = new AliasCreator();

	/**
	 * Leaves both fields null until they are set directly.
	 */
	public Alias() {
		// NO-OP
	}

	public Alias(String language, String name) {
		this.language = language;
		this.name = name;
	}

	Alias(Parcel in) {
		this.language = in.readString();
		this.name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.language);
		dest.writeString(this.name);
	}

}
