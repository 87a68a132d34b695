/*
 * Rebuilds a FeaturedTopic from a parcel through its Parcel constructor, which must read the
 * fields in the same order the topic writes them.
 */
package com.ellenor.allklips.topic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for FeaturedTopic. newArray must return a FeaturedTopic[] of the requested
 * size.
 */
final class FeaturedTopicCreator implements Parcelable.Creator<FeaturedTopic> {
    @Override
    public final FeaturedTopic createFromParcel(Parcel source) {
        return new FeaturedTopic(source);
    }

    @Override
    public final FeaturedTopic[] newArray(int size) {
        return new FeaturedTopic[size];
    }
}
