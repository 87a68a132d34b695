/*
 * Rebuilds WebLink objects for WebLink.CREATOR through WebLink's package-private Parcel
 * constructor, and sizes WebLink arrays.
 */
package com.ellenor.allklips.common.model.topic;

import android.os.Parcel;
import android.os.Parcelable;

final class WebLinkCreator implements Parcelable.Creator<WebLink>
{

	@Override
	public final WebLink createFromParcel(Parcel in) {
		return new WebLink(in);
	}

	@Override
	public final WebLink[] newArray(int size) {
		return new WebLink[size];
	}

}
