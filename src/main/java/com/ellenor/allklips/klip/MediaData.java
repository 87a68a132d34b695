/*
 * Parcelable holder for a klip's media. The factories store either an image or a video, never
 * both. getMediaType picks the kind, checking the image first, and isValid requires an image to
 * have a URI.
 */
package com.ellenor.allklips.klip;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellenor.allklips.common.data.ImageData;

public class MediaData
        implements Parcelable {
    public static final Parcelable.Creator<MediaData> CREATOR = new MediaDataCreator();

    final ImageData image;
    final VideoData video;

    /**
     * Reads the image and then the video, the same order writeToParcel writes them.
     */
    MediaData(Parcel source) {
        image = source.readParcelable(ImageData.class.getClassLoader());
        video = source.readParcelable(VideoData.class.getClassLoader());
    }

    private MediaData(ImageData image, VideoData video) {
        this.image = image;
        this.video = video;
    }

    static MediaData fromImage(ImageData imageData) {
        return new MediaData(imageData, null);
    }

    static MediaData fromVideo(VideoData videoData) {
        return new MediaData(null, videoData);
    }

    /**
     * The image wins when both are set; when neither is set the type is TYPE_UNKNOWN.
     */
    public final byte getMediaType() {
        return image != null
                ? TYPE_IMAGE
                : video != null
                ?  TYPE_VIDEO
                : TYPE_UNKNOWN;
    }

    /**
     * A video is accepted as it is, an image needs a URI, and TYPE_UNKNOWN is never valid.
     */
    public final boolean isValid() {
        boolean result = false;
        switch (getMediaType()) {
            case TYPE_IMAGE:
                result = image.hasUri();
                break;
            case TYPE_VIDEO:
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(image, 0);
        dest.writeParcelable(video, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Codes returned by getMediaType.
     */
    public static final byte TYPE_UNKNOWN = 0;
    public static final byte TYPE_IMAGE = 1;
    public static final byte TYPE_VIDEO = 2;
}
