/*
 * Parcelable creator for AKIconPreference.SavedState: it rebuilds a state through that class's
 * Parcel constructor and allocates typed arrays for unparceling.
 */
package com.ellenor.allklips.common.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class IconPreferenceStateCreator implements Parcelable.Creator<AKIconPreference.SavedState> {
    @Override public final AKIconPreference.SavedState createFromParcel(Parcel in) {
        return new AKIconPreference.SavedState(in);
    }

    @Override public final AKIconPreference.SavedState[] newArray(int size) {
        return new AKIconPreference.SavedState[size];
    }
}
