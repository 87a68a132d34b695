/*
 * Parcelable creator that rebuilds a VideoData through its Parcel constructor and allocates typed
 * arrays of the requested size.
 */
package com.ellenor.allklips.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoDataCreator implements Parcelable.Creator<VideoData>
{
    @Override
    public final VideoData createFromParcel(Parcel source)
    {
        return new VideoData(source);
    }

    @Override
    public final VideoData[] newArray(int count)
    {
        return new VideoData[count];
    }
}
