/*
 * The Parcelable.Creator of User, placed in User's package to reach the package-private Parcel
 * constructor.
 */
package com.ellenor.allklips.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a User through its package-private Parcel constructor.
 */
final class UserCreator implements
		Parcelable.Creator<User> {
	@Override
	public final User createFromParcel(Parcel src) {
		return new User(src);
	}

	@Override
	public final User[] newArray(int size) {
		// Returns an array of nulls for Android's Parcel code to fill.
		return new User[size];
	}
}
