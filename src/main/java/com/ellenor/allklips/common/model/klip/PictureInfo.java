/*
 * Describes one picture variant of a media item: type, pixel width and height, URL and an optional
 * file size. Gson fills it from JSON. It is parcelled as string, two ints, string and long, and
 * the constructor reads them back in that order.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PictureInfo implements Parcelable {
	
	public static final Creator<PictureInfo> CREATOR = new PictureInfoCreator();
	

	/*
	 * Properties
	 */
	public String type;
	
	public int width;

	public int height;
	
	public String url;
	
	/**
	 * Boxed so that a missing "filesize" stays null instead of 0.
	 */
	@SerializedName("filesize")
	public Long fileSize;
	
	
	/*
	 * Accessor / Instance
	 */
	public PictureInfo() {
	}
	
	
	/*
	 * Accessor / Parcelable
	 */
	PictureInfo(Parcel in) {
		type = in.readString();
		width = in.readInt();
		height = in.readInt();
		url = in.readString();
		long tmp = in.readLong();
		// writeToParcel sends -1 for a null size. Only non-negative values become a Long here, and
		// anything else leaves fileSize null.
		if (tmp >= 0L) {
			fileSize = tmp;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(url);
		dest.writeLong(fileSize == null ? -1L : fileSize);
	}

}
