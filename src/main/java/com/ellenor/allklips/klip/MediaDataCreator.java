/*
 * Rebuilds a MediaData from a Parcel through its Parcel constructor and allocates typed MediaData
 * arrays.
 */
package com.ellenor.allklips.klip;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaDataCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new MediaData(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MediaData[size];
    }
}
