/*
 * Holds a user's three notification switches, each read from its own "noti_" JSON key and true
 * unless set otherwise. A Settings can be copied, compared flag by flag, checked against the
 * all-on default, and carried through a Parcel as three bytes in the order loved, commented,
 * mentioned.
 */
package com.ellenor.allklips.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Notification settings of a user.
 */
public class Settings implements Parcelable {

	@SerializedName("noti_klip_loved")
	public boolean notifyKlipLoved = true;
	@SerializedName("noti_klip_commented")
	public boolean notifyKlipCommented = true;
	@SerializedName("noti_mentioned")
	public boolean notifyMentioned = true;

	/**
	 * A new instance starts with all three flags on from the field initializers, and a Gson decode
	 * overwrites only the flags whose keys are present.
	 */
	public Settings() {
	}

	/**
	 * Copies each flag by value; source must not be null.
	 */
	public Settings(Settings source) {
		this.notifyKlipLoved = source.notifyKlipLoved;
		this.notifyKlipCommented = source.notifyKlipCommented;
		this.notifyMentioned = source.notifyMentioned;
	}

	/**
	 * True when the loved, commented and mentioned flags are all on.
	 */
	public boolean isDefault() {
		return this.notifyKlipLoved == true && this.notifyKlipCommented == true
				&& this.notifyMentioned == true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Settings settings = (Settings) o;

		if (this.notifyKlipCommented != settings.notifyKlipCommented)
			return false;
		if (this.notifyKlipLoved != settings.notifyKlipLoved)
			return false;
		if (this.notifyMentioned != settings.notifyMentioned)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the flags like a base-31 number, so all true gives 1, then 31*1+1=32, then
		// 31*32+1=993.
		int result = this.notifyKlipLoved ? 1 : 0;
		result = 31 * result + (this.notifyKlipCommented ? 1 : 0);
		result = 31 * result + (this.notifyMentioned ? 1 : 0);
		return result;
	}

	// ------------------------------------------------------------------------
	//
	// Parcelable Methods
	//
	// ------------------------------------------------------------------------

	public static final Parcelable.Creator<Settings> CREATOR = new SettingsCreator();

	Settings(Parcel src) {
		// Any nonzero byte reads as true; the read order must match writeToParcel.
		this.notifyKlipLoved = src.readByte() != 0;
		this.notifyKlipCommented = src.readByte() != 0;
		this.notifyMentioned = src.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (this.notifyKlipLoved ? 1 : 0));
		dest.writeByte((byte) (this.notifyKlipCommented ? 1 : 0));
		dest.writeByte((byte) (this.notifyMentioned ? 1 : 0));
	}

}
