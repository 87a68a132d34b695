/*
 * Restores a ResultForwardFragment.ChildKey.Id from a Parcel by reading the single int that its
 * writeToParcel writes.
 */
package com.ellenor.allklips.common.app;

import android.os.Parcel;
import android.os.Parcelable;

final class ChildKeyIdCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    return new ResultForwardFragment.ChildKey.Id(parcel);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ResultForwardFragment.ChildKey.Id[size];
  }
}
