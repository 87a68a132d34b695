/*
 * Parcelable creator that rebuilds a VideoData.Topic through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.ellenor.allklips.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoTopicCreator implements Parcelable.Creator<VideoData.Topic>
{
    @Override
    public final VideoData.Topic createFromParcel(Parcel source)
    {
        return new VideoData.Topic(source);
    }

    @Override
    public final VideoData.Topic[] newArray(int count)
    {
        return new VideoData.Topic[count];
    }
}
