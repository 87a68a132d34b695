/*
 * Describes a topic category whose name and displayText come from JSON keys "value" and "text",
 * with a string resource id and a sort order set in code. Instances travel through Parcels via
 * CategoryCreator in the fixed order name, displayText, resource id, order.
 */
package com.ellenor.allklips.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellenor.allklips.common.util.ObjectUtils;

/**
 * Topic category.
 */
public class Category implements Parcelable {

	public static final Parcelable.Creator<Category> CREATOR = new CategoryCreator();

	@SerializedName("value")
	public final String name;
	@SerializedName("text")
	public final String displayText;
	public int displayTextResId;
	public int order;

	public Category(String name, String displayText, int displayTextResId,
			int order) {
		this.name = name;
		this.displayText = displayText;
		this.displayTextResId = displayTextResId;
		this.order = order;
	}

	Category(Parcel src) {
		this.name = src.readString();
		this.displayText = src.readString();
		this.displayTextResId = src.readInt();
		this.order = src.readInt();
	}

	/**
	 * Returns displayText as it is, which may be null.
	 */
	@Override
	public String toString() {
		return this.displayText;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.displayText);
		dest.writeInt(this.displayTextResId);
		dest.writeInt(this.order);
	}

	/**
	 * Two categories are equal when their names match, null included; displayText,
	 * displayTextResId and order are ignored, so hashCode uses name only as well.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Category category = (Category) o;

		return ObjectUtils.equalsNullSafe(this.name, category.name);
	}

	@Override
	public int hashCode() {
		return this.name != null ? this.name.hashCode() : 0;
	}

}
