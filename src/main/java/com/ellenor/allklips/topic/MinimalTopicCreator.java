/*
 * Parcelable creator that rebuilds a MinimalTopic from a parcel and makes MinimalTopic arrays of
 * the requested size.
 */
package com.ellenor.allklips.topic;

import android.os.Parcel;
import android.os.Parcelable;

final class MinimalTopicCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new MinimalTopic(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MinimalTopic[size];
    }
}
