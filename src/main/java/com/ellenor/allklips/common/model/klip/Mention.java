/*
 * Stores one mention: an int offset and length, display text, and optional type, uid, provider,
 * user id and topic id. Gson fills it from JSON, or code builds it through the constructors and
 * createUserMention. It is parcelled as two ints followed by six strings. The Parcel constructor
 * must keep the same order as writeToParcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Mention implements Parcelable {

	public static final Creator<Mention> CREATOR = new MentionCreator();
	
	
	/*
	 * Properties
	 */
	public int offset;
	
	public int length;
	
	public String display;
	
	public String type;
	
	/**
	 * The JSON keys "uid", "user" and "topic" map to uniqueId, userId and topicId.
	 */
	@SerializedName("uid")
	public String uniqueId;

	public String provider;
	
	@SerializedName("user")
	public String userId;
	
	@SerializedName("topic")
	public String topicId;
	
	
	/*
	 * Constructor / Instance
	 */
	public Mention() {
	}
	
	/**
	 * Sets only position and display text; every other field stays null.
	 */
	public Mention(int offset, int length, String display) {
		this.offset = offset;
		this.length = length;
		this.display = display;
	}
	
	
	/*
	 * Constructor / Parcelable
	 */
	Mention(Parcel in) {
		offset = in.readInt();
		length = in.readInt();
		display = in.readString();
		// The string fields are read in the order written (uniqueId, provider, type, topicId,
		// userId), which differs from their declaration order.
		uniqueId = in.readString();
		provider = in.readString();
		type = in.readString();
		topicId = in.readString();
		userId = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(offset);
		dest.writeInt(length);
		dest.writeString(display);
		dest.writeString(uniqueId);
		dest.writeString(provider);
		dest.writeString(type);
		dest.writeString(topicId);
		dest.writeString(userId);
	}
	
	
	/**
	 * Builds a user mention by setting provider to the literal "atk" and filling userId. The type,
	 * uniqueId and topicId fields stay null.
	 */
	public static Mention createUserMention(int offset, int length, String display, String userId) {
		Mention mention = new Mention(offset, length, display);
		mention.provider = "atk";
		mention.userId = userId;
		return mention;
	}
	
}
