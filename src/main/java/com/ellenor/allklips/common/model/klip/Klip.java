/*
 * Models a klip, the top-level post object. It holds text, timestamps, counters, tags, topics,
 * comments, mentions, translations and media. Gson fills it from JSON, and the nested Parcelable
 * models (Author, EmbeddedTopic, Comment, Mention, Translation, Media) are parcelled inside it.
 * The Parcel constructor and writeToParcel walk the same long list of fields in the same order.
 * Adding, removing or reordering a field in one without the other corrupts every value read after
 * it.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellenor.allklips.common.util.ObjectUtils;

import java.util.Date;

/**
 * A DTO class for Klip.
 */
public class Klip implements Parcelable {
	
	
	public static final Creator<Klip> CREATOR = new KlipCreator();
	

	/*
	 * Properties
	 */
	@SerializedName("_id")
	public String id;
	
	public String provider;

	public String authorId;
	
	public Author author;
	
	public String title;

	public String text;
	
	public Date created;
	
	public Date updated;
	
	public String feedType;
	
	@SerializedName("lang")
	public String language;
	
	public String[] tags;
	
	public String[] categories;
	
	/**
	 * The JSON key "loved" fills this flag.
	 */
	@SerializedName("loved")
	public boolean isLovedByMe;
	
	/**
	 * Gson maps the counters from "n_views", "n_loves" and "n_comments". Missing keys leave them
	 * at 0.
	 */
	@SerializedName("n_views")
	public int viewCount;
	
	@SerializedName("n_loves")
	public int loveCount;
	
	@SerializedName("n_comments")
	public int commentCount;
	
	public String[] topicIds;
	
	public EmbeddedTopic topic;
	
	public EmbeddedTopic[] topics;
	
	public Comment[] comments;

	@SerializedName("text_mentions")
	public Mention[] textMentions;
	
	@SerializedName("title_mentions")
	public Mention[] titleMentions;
	
	@SerializedName("text_translated")
	public Translation[] translations;
	
	@SerializedName("media")
	public Media[] mediaInfos;
	
	
	/*
	 * Accessor / Instance
	 */
	public Klip() {
	}


	/*
	 * Accessor / Parcelable
	 */
	Klip(Parcel src) {
		// All nested Parcelables in this class are read with this loader so their CREATOR fields
		// can be found.
		ClassLoader loader = Klip.class.getClassLoader();
		id = src.readString();
		provider = src.readString();
		// author is read before authorId because writeToParcel writes it first. The order here
		// mirrors that method line for line.
		author = src.readParcelable(loader);
		authorId = src.readString();
		title = src.readString();
		text = src.readString();
		long timeMillis = src.readLong();
		// Each date uses -1 as its null marker. For example, a written value of -1 gives created
		// == null, while 0 gives the epoch.
		created = timeMillis == -1L ? null : new Date(timeMillis);
		timeMillis = src.readLong();
		updated = timeMillis == -1L ? null : new Date(timeMillis);
		feedType = src.readString();
		language = src.readString();
		tags = src.createStringArray();
		categories = src.createStringArray();
		
		// Parcel has no boolean writer here, so the flag travels as an int. writeToParcel sends 1
		// or 0, and any non-zero value reads as true.
		isLovedByMe = src.readInt() == 0 ? false : true;
		viewCount = src.readInt();
		loveCount = src.readInt();
		commentCount = src.readInt();
		topicIds = src.createStringArray();
		topic = src.readParcelable(loader);
		// Each of the six arrays below is read as a Parcelable[] and copied into a typed array of
		// equal length. An array written as null comes back null, and its field then stays null.
		Parcelable[] array = src.readParcelableArray(loader);
		if (array != null) {
			topics = ObjectUtils.copyArray(array, new EmbeddedTopic[array.length]);
		}
		array = src.readParcelableArray(loader);
		if (array != null) {
			comments = ObjectUtils.copyArray(array, new Comment[array.length]);
		}
		array = src.readParcelableArray(loader);
		if (array != null) {
			textMentions = ObjectUtils.copyArray(array, new Mention[array.length]);
		}
		array = src.readParcelableArray(loader);
		if (array != null) {
			titleMentions = ObjectUtils.copyArray(array, new Mention[array.length]);
		}
		array = src.readParcelableArray(loader);
		if (array != null) {
			translations = ObjectUtils.copyArray(array, new Translation[array.length]);
		}
		array = src.readParcelableArray(loader);
		if (array != null) {
			mediaInfos = ObjectUtils.copyArray(array, new Media[array.length]);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(provider);
		dest.writeParcelable(author, 0);
		dest.writeString(authorId);
		dest.writeString(title);
		dest.writeString(text);
		// Dates are written as epoch milliseconds, with -1 standing in for null.
		dest.writeLong(created != null ? created.getTime() : -1L);
		dest.writeLong(updated != null ? updated.getTime() : -1L);
		dest.writeString(feedType);
		dest.writeString(language);
		dest.writeStringArray(tags);
		dest.writeStringArray(categories);
		dest.writeInt(isLovedByMe ? 1 : 0);
		dest.writeInt(viewCount);
		dest.writeInt(loveCount);
		dest.writeInt(commentCount);
		dest.writeStringArray(topicIds);
		// Nested objects are written with flags 0.
		dest.writeParcelable(topic, 0);
		dest.writeParcelableArray(topics, 0);
		dest.writeParcelableArray(comments, 0);
		dest.writeParcelableArray(textMentions, 0);
		dest.writeParcelableArray(titleMentions, 0);
		dest.writeParcelableArray(translations, 0);
		dest.writeParcelableArray(mediaInfos, 0);
	}

}
