/*
 * Rebuilds TypeAlias objects from a Parcel through TypeAlias's package-private constructor, and
 * allocates TypeAlias arrays.
 */
package com.ellenor.allklips.common.model;

import android.os.Parcel;
import android.os.Parcelable;

final class TypeAliasCreator implements
		Parcelable.Creator<TypeAlias> {
	@Override
	public final TypeAlias createFromParcel(Parcel src) {
		return new TypeAlias(src);
	}

	@Override
	public final TypeAlias[] newArray(int size) {
		return new TypeAlias[size];
	}
}
