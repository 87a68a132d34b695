/*
 * Rebuilds FullScrollView.SavedState from a Parcel through its Parcel constructor, and creates
 * arrays of the requested size for the parcel machinery.
 */
package com.ellenor.allklips.common.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for FullScrollView.SavedState. Each entry is built through the constructor that takes a
 * Parcel.
 */
final class FullScrollStateCreator implements Parcelable.Creator<FullScrollView.SavedState> {
    @Override public final FullScrollView.SavedState createFromParcel(Parcel in) {
        return new FullScrollView.SavedState(in);
    }

    @Override public final FullScrollView.SavedState[] newArray(int size) {
        // Array entries start as null.
        return new FullScrollView.SavedState[size];
    }
}
