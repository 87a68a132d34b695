/*
 * The Parcelable.Creator of Subscription, placed in its package to reach the package-private
 * Parcel constructor.
 */
package com.ellenor.allklips.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Subscription through its package-private Parcel constructor.
 */
final class SubscriptionCreator implements
		Parcelable.Creator<Subscription> {
	@Override
	public final Subscription createFromParcel(Parcel src) {
		return new Subscription(src);
	}

	@Override
	public final Subscription[] newArray(int size) {
		// Returns an array of nulls for Android's Parcel code to fill.
		return new Subscription[size];
	}
}
