/*
 * Supplies Author.CREATOR, which Android calls to rebuild single Author objects and typed arrays
 * from a Parcel.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class AuthorCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new Author(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Author[size];
	}
}
