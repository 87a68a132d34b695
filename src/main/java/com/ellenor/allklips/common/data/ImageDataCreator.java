/*
 * Parcelable creator for ImageData. It passes a dummy byte to select the package-visible
 * constructor, because the parcel reader itself is private.
 */
package com.ellenor.allklips.common.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageDataCreator implements Parcelable.Creator<ImageData> {

	@Override
	public ImageData createFromParcel(Parcel source) {
		return new ImageData(source, (byte) 0);
	}

	@Override
	public ImageData[] newArray(int size) {
		return new ImageData[size];
	}
}
