/*
 * Image reference held as a Uri, a local File or both. It is written to a parcel as the Uri plus
 * the file's canonical path, and the creator rebuilds it through the byte-tagged constructor,
 * which forwards to the private parcel reader.
 */
package com.ellenor.allklips.common.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ellenor.allklips.common.util.StorageUtils;
import com.ellenor.allklips.common.util.StringUtils;

import java.io.File;

public class ImageData implements Parcelable {

	public Uri uri;
	public File file;

	/**
	 * The byte parameter only gives this package-visible constructor a distinct signature, so the
	 * creator can reach the private parcel reader.
	 */
	ImageData(Parcel in, byte unused) {
		this(in);
	}

	protected ImageData() {
	}

	public ImageData(Uri uri) {
		this.uri = uri;
		this.file = null;
	}

	public final boolean hasFile() {
		return (file != null);
	}

	public final boolean hasUri() {
		return (uri != null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(uri, 0);
		// A null path from StorageUtils is written as is, and the reader then leaves file null.
		dest.writeString((file == null) ? null : StorageUtils.getCanonicalPathOrNull(file));
	}

	private ImageData(Parcel in) {
		this.uri = in.readParcelable(Uri.class.getClassLoader());
		String requestImgFilePath = in.readString();
		// A missing or empty path leaves file null, so hasFile() is false after unparceling.
		if (!StringUtils.isEmpty(requestImgFilePath)) {
			this.file = new File(requestImgFilePath);
		}
	}

	public static final Parcelable.Creator<ImageData> CREATOR = new ImageDataCreator();

}
