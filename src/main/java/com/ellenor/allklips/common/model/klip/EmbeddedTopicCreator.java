/*
 * Supplies EmbeddedTopic.CREATOR, which Android calls to rebuild topics and typed topic arrays
 * from a Parcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class EmbeddedTopicCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new EmbeddedTopic(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EmbeddedTopic[size];
	}
}
