/*
 * Describes a link from one topic to another: the other topic's id, name, image and slug, plus a
 * relation type, an optional role and optional start and end dates. Gson fills it from JSON and
 * maps relation strings onto RelationType constants. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them: id, type ordinal, four strings, then two
 * timestamps.
 */
package com.ellenor.allklips.common.model.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;

import java.util.Date;

public class Relation implements Parcelable {

	@SerializedName(value = "_id")
	public String topicId;

	public RelationType type;

	public String name;

	@SerializedName(value = "profile")
	public String profileImage;

	public String slug;

	public String role;

	public Date started;

	public Date ended;

	public static final Creator<Relation> CREATOR = new RelationCreator();

	/**
	 * Each constant pairs its JSON value with a string resource used as a display label. Parcels
	 * carry the ordinal, so reordering the constants changes what a parcelled ordinal means.
	 */
	public static enum RelationType {
		@SerializedName(value = "groupMember")
		MEMBER(R.string.rel_members),

		@SerializedName(value = "groupMemberOf")
		MEMBER_OF(R.string.rel_member_of),

		@SerializedName(value = "labelMember")
		LABEL_MEMBER(R.string.rel_label_members),

		@SerializedName(value = "labelMemberOf")
		LABEL_MEMBER_OF(R.string.rel_label_member_of),

		@SerializedName(value = "subGroup")
		SUBGROUP(R.string.rel_subgroups),

		@SerializedName(value = "subGroupOf")
		SUBGROUP_OF(R.string.rel_subgroup_of),

		@SerializedName(value = "filmPerformer")
		FILM_PERFORMER(R.string.rel_film_performer),

		@SerializedName(value = "filmPerformerOf")
		FILM_PERFORMER_OF(R.string.rel_film_performer_of),

		@SerializedName(value = "director")
		DIRECTOR(R.string.rel_director),

		@SerializedName(value = "directorOf")
		DIRECTOR_OF(R.string.rel_director_of),

		@SerializedName(value = "distributor")
		DISTRIBUTOR(R.string.rel_distributor),

		@SerializedName(value = "distributorOf")
		DISTRIBUTOR_OF(R.string.rel_distributor_of),

		@SerializedName(value = "dramaPerformer")
		DRAMA_PERFORMER(R.string.rel_drama_performer),

		@SerializedName(value = "dramaPerformerOf")
		DRAMA_PERFORMER_OF(R.string.rel_drama_performer_of),

		@SerializedName(value = "producer")
		PRODUCER(R.string.rel_producer),

		@SerializedName(value = "producerOf")
		PRODUCER_OF(R.string.rel_producer_of),

		@SerializedName(value = "broadcaster")
		BROADCASTER(R.string.rel_broadcaster),

		@SerializedName(value = "broadcasterOf")
		BROADCASTER_OF(R.string.rel_broadcaster_of),

		@SerializedName(value = "host")
		HOST(R.string.rel_host),

		@SerializedName(value = "hostOf")
		HOST_OF(R.string.rel_host_of);

		private final int stringId;

		private RelationType(int stringId) {
			this.stringId = stringId;
		}

		@Override
		public final String toString() {
			// Looks up the label through the application instance on every call, so toString needs
			// AllKlipsApp to have been created.
			return AllKlipsApp.getInstance().getString(this.stringId);
		}
	}

	Relation(Parcel in) {
		this.topicId = in.readString();

		// An ordinal outside the enum's range, such as the -1 written for a missing type, leaves
		// type null.
		final int ordinal = in.readInt();
		if (ordinal >= 0 && ordinal < RelationType.values().length) {
			this.type = RelationType.values()[ordinal];
		}

		this.name = in.readString();
		this.profileImage = in.readString();
		this.slug = in.readString();
		this.role = in.readString();

		// -1 stands for a null date, both here and for ended below, mirroring writeToParcel.
		long timestamp = in.readLong();
		if (timestamp != -1) {
			this.started = new Date(timestamp);
		}

		timestamp = in.readLong();
		if (timestamp != -1) {
			this.ended = new Date(timestamp);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.topicId);
		// -1 marks a missing type; the reader skips out-of-range ordinals
		dest.writeInt(this.type != null ? this.type.ordinal() : -1);
		dest.writeString(this.name);
		dest.writeString(this.profileImage);
		dest.writeString(this.slug);
		dest.writeString(this.role);

		// Dates travel as epoch milliseconds, with -1 written in place of null.
		if (this.started != null) {
			dest.writeLong(this.started.getTime());
		} else {
			dest.writeLong(-1);
		}

		if (this.ended != null) {
			dest.writeLong(this.ended.getTime());
		} else {
			dest.writeLong(-1);
		}
	}

}
