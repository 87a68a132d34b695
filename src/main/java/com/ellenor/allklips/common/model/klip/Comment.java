/*
 * Represents one comment: its user, creation time, text, language, translations and mentions. Gson
 * fills it from JSON. A Parcel carries no field names, so the Parcel constructor must read values
 * in the same sequence writeToParcel writes them, or every later field shifts.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellenor.allklips.common.util.ObjectUtils;

import java.util.Date;

public class Comment implements Parcelable {
	
	public static final Creator<Comment> CREATOR = new CommentCreator();
	

	/*
	 * Properties
	 */
	@SerializedName("_id")
	public String id;
	
	public EmbeddedUser user;
	
	public Date created;

	public String text;
	
	public String lang;
	
	/**
	 * The JSON key "text_translated" fills this array.
	 */
	@SerializedName("text_translated")
	public Translation[] translations;
	
	public Mention[] mentions;
	
	
	/*
	 * Accessor / Instance
	 */
	public Comment() {
	}

	
	/*
	 * Accessor / Parcelable
	 */
	Comment(Parcel in) {
		// Nested Parcelables are read with this loader so that their CREATOR fields can be
		// resolved.
		ClassLoader loader = Comment.class.getClassLoader();
		id = in.readString();
		text = in.readString();
		long timeMillis = in.readLong();
		// -1 marks a null date; any other value is taken as epoch milliseconds.
		created = timeMillis == -1L ? null : new Date(timeMillis);
		user = in.readParcelable(loader);
		Parcelable[] array = in.readParcelableArray(loader);
		if (array != null) {
			// readParcelableArray returns a plain Parcelable[], so it is passed to
			// ObjectUtils.copyArray together with a Mention array of the same length. A null array
			// leaves mentions null.
			mentions = ObjectUtils.copyArray(array, new Mention[array.length]); 
		}
		lang = in.readString();
		array = in.readParcelableArray(loader);
		if (array != null) {
			translations = ObjectUtils.copyArray(array, new Translation[array.length]);
		}
	}
	
	@Override
	public String toString() {
		return text;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(text);
		// Writes -1 in place of a missing date; the constructor turns it back into null.
		dest.writeLong(created != null ? created.getTime() : -1L);
		dest.writeParcelable(user, 0);
		dest.writeParcelableArray(mentions, 0);
		dest.writeString(lang);
		dest.writeParcelableArray(translations, 0);
	}
	
}
