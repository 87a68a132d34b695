/*
 * Holds one web link of a topic: its URL, text, language and type. Gson reads it through the
 * SerializedName keys, and it is parcelled as four strings.
 */
package com.ellenor.allklips.common.model.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WebLink implements Parcelable {

	@SerializedName(value = "value")
	public String url;

	@SerializedName(value = "text")
	public String description;

	@SerializedName(value = "lang")
	public String language;

	public String type;

	public static final Creator<WebLink> CREATOR = new WebLinkCreator();

	/**
	 * Reads the strings in the order writeToParcel writes them; changing one side alone would
	 * shift every later field.
	 */
	WebLink(Parcel in) {
		this.url = in.readString();
		this.description = in.readString();
		this.language = in.readString();
		this.type = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.url);
		dest.writeString(this.description);
		dest.writeString(this.language);
		dest.writeString(this.type);
	}

}
