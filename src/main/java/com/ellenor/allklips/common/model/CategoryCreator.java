/*
 * Rebuilds Category objects from a Parcel through Category's package-private constructor, and
 * allocates Category arrays.
 */
package com.ellenor.allklips.common.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryCreator implements
		Parcelable.Creator<Category> {
	@Override
	public final Category createFromParcel(Parcel src) {
		return new Category(src);
	}

	@Override
	public final Category[] newArray(int size) {
		return new Category[size];
	}
}
