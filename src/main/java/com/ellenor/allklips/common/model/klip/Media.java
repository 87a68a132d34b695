/*
 * Describes one media item attached to a klip: type, provider, unique id, URL, caption, an
 * optional file size and its PictureInfo variants. Gson fills it from JSON. Parcelling writes the
 * strings, then the size as a long, then the picture array, and the constructor reads them back in
 * that same order.
 */
package com.ellenor.allklips.common.model.klip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellenor.allklips.common.util.ObjectUtils;

public class Media implements Parcelable {
	
	public static final Creator<Media> CREATOR = new MediaCreator();
	

	/*
	 * Properties
	 */
	public String type;
	
	public String provider;

	@SerializedName("uid")
	public String uniqueId;

	public String url;
	
	public String caption;
	
	/**
	 * Boxed, so a JSON object without "filesize" leaves it null rather than 0.
	 */
	@SerializedName("filesize")
	public Long fileSize;
	
	public PictureInfo[] pictures;
	
	
	/*
	 * Accessor / Instance
	 */
	public Media() {
	}
	
	
	/*
	 * Accessor / Parcelable
	 */
	Media(Parcel in) {
		type = in.readString();
		provider = in.readString();
		uniqueId = in.readString();
		url = in.readString();
		caption = in.readString();
		long tmp = in.readLong();
		// -1 stands for a null size. Only values of 0 or more are kept, so any negative value
		// reads back as null.
		if (tmp >= 0L) {
			fileSize = tmp;
		}
		// PictureInfo's class loader is used so the array elements' CREATOR can be found.
		Parcelable[] array = in.readParcelableArray(PictureInfo.class.getClassLoader());
		if (array != null) {
			pictures = ObjectUtils.copyArray(array, new PictureInfo[array.length]);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(provider);
		dest.writeString(uniqueId);
		dest.writeString(url);
		dest.writeString(caption);
		// Unboxes fileSize only when it is non-null. Otherwise -1 is written as the null marker.
		dest.writeLong(fileSize == null ? -1L : fileSize);
		dest.writeParcelableArray(pictures, 0);
	}

}
