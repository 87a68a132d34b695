/*
 * Supplies Comment.CREATOR, which Android calls to rebuild Comment objects and typed arrays from a
 * Parcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class CommentCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new Comment(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Comment[size];
	}
}
