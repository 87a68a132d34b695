/*
 * Rebuilds Alias objects for Alias.CREATOR through Alias's package-private Parcel constructor, and
 * sizes Alias arrays.
 */
package com.ellenor.allklips.common.model.topic;

import android.os.Parcel;
import android.os.Parcelable;

final class AliasCreator implements Parcelable.Creator<Alias>
{

	@Override
	public final Alias createFromParcel(Parcel in) {
		return new Alias(in);
	}

	@Override
	public final Alias[] newArray(int size) {
		return new Alias[size];
	}

}
