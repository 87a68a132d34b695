/*
 * Represents a user's subscription to a topic, with the topic id read from JSON key "_ref" plus a
 * name, and passed through Parcels by SubscriptionCreator as topicId, then name.
 */
package com.ellenor.allklips.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellenor.allklips.common.util.ObjectUtils;

/**
 * Comprehensive information for a Subscription
 */
public class Subscription implements Parcelable {

	@SerializedName("_ref")
	public String topicId;
	public String name;

	public Subscription() {
	}

	/**
	 * Sets only the topic id; name stays null.
	 */
	public Subscription(String targetId) {
		this.topicId = targetId;
	}

	// ------------------------------------------------------------------------
	//
	// Parcelable Methods
	//
	// ------------------------------------------------------------------------

	public static final Parcelable.Creator<Subscription> CREATOR = new SubscriptionCreator();

	Subscription(Parcel src) {
		this.topicId = src.readString();
		this.name = src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.topicId);
		dest.writeString(this.name);
	}

	/**
	 * Equality and hashCode rest on topicId alone, so two subscriptions with the same topicId but
	 * different names count as one entry in a HashSet.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Subscription that = (Subscription) o;
		return ObjectUtils.equalsNullSafe(this.topicId, that.topicId);
	}

	@Override
	public int hashCode() {
		return this.topicId != null ? this.topicId.hashCode() : 0;
	}

}
