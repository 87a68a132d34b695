/*
 * Pairs an alias string with a string resource id for its title, and passes both through Parcels
 * via TypeAliasCreator, alias first.
 */
package com.ellenor.allklips.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellenor.allklips.AllKlipsApp;

public class TypeAlias implements Parcelable {

	public final String alias;
	public final int titleResourceId;

	public TypeAlias(String alias, int titleResourceId) {
		this.alias = alias;
		this.titleResourceId = titleResourceId;
	}

	public static final Parcelable.Creator<TypeAlias> CREATOR = new TypeAliasCreator();

	TypeAlias(Parcel src) {
		this.alias = src.readString();
		this.titleResourceId = src.readInt();
	}

	/**
	 * Returns the title text looked up by resource id through AllKlipsApp.getInstance().getString,
	 * not the alias.
	 */
	@Override
	public String toString() {
		return AllKlipsApp.getInstance().getString(this.titleResourceId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.alias);
		dest.writeInt(this.titleResourceId);
	}
}
