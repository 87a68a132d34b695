/*
 * Parcelable creator that rebuilds a SelectedTopics from a parcel and makes SelectedTopics arrays
 * of the requested size.
 */
package com.ellenor.allklips.topic;

import android.os.Parcel;
import android.os.Parcelable;

final class SelectedTopicsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new SelectedTopics(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SelectedTopics[size];
    }
}
