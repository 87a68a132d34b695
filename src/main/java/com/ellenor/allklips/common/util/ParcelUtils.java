/*
 * Reads must mirror writes in order; a Date exactly one millisecond before the epoch also comes
 * back as null.
 */
package com.ellenor.allklips.common.util;

import android.os.Parcel;

import java.util.Date;

/**
 * Dates in a Parcel as their time in milliseconds, with -1 for null.
 */
public final class ParcelUtils {

  public static void writeDate(Parcel dest, Date date) {
    dest.writeLong(date == null ? -1L : date.getTime());
  }

  public static Date readDate(Parcel src) {
    long time = src.readLong();
    return time == -1L ? null : new Date(time);
  }
}
