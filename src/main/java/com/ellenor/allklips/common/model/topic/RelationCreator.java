/*
 * Rebuilds Relation objects for Relation.CREATOR through Relation's package-private Parcel
 * constructor, and sizes Relation arrays.
 */
package com.ellenor.allklips.common.model.topic;

import android.os.Parcel;
import android.os.Parcelable;

final class RelationCreator implements Parcelable.Creator<Relation>
{

	@Override
	public final Relation createFromParcel(Parcel in) {
		return new Relation(in);
	}

	@Override
	public final Relation[] newArray(int size) {
		return new Relation[size];
	}

}
