/*
 * Supplies Mention.CREATOR, which Android calls to rebuild mentions and typed mention arrays from
 * a Parcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class MentionCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new Mention(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Mention[size];
	}
}
