/*
 * The Parcelable.Creator of Settings, in Settings' package so it can reach the package-private
 * Parcel constructor.
 */
package com.ellenor.allklips.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Settings through its package-private Parcel constructor.
 */
final class SettingsCreator implements
		Parcelable.Creator<Settings> {
	@Override
	public final Settings createFromParcel(Parcel src) {
		return new Settings(src);
	}

	@Override
	public final Settings[] newArray(int size) {
		// Returns an array of nulls for Android's Parcel code to fill.
		return new Settings[size];
	}
}
