/*
 * Parcelable creator that Android uses to rebuild PickDatePreference saved states from a Parcel,
 * including arrays of them.
 */
package com.ellenor.allklips.common.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for PickDatePreference.SavedState. Each entry is built through the constructor that
 * takes a Parcel.
 */
final class DatePreferenceStateCreator implements Parcelable.Creator<PickDatePreference.SavedState> {
    @Override public final PickDatePreference.SavedState createFromParcel(Parcel in) {
        return new PickDatePreference.SavedState(in);
    }

    @Override public final PickDatePreference.SavedState[] newArray(int size) {
        // Returns an array of nulls of the requested size, as the Creator contract expects.
        return new PickDatePreference.SavedState[size];
    }
}
