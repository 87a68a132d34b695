/*
 * A weakly held Context with tap limits (burst length, gap, count) and public mutable tap state;
 * callers update the state, and this class has no logic.
 */
package com.ellenor.allklips.common.app;

import android.content.Context;

import com.ellenor.allklips.common.util.WeakHolder;

public final class TapCounter extends WeakHolder<Context> {
  public final long burstMillis;
  public final long gapMillis;
  public final int count;
  /**
   * Public and mutable, so callers read and reset the start time, last tap time and tap count
   * themselves.
   */
  public long startTime;
  public long lastTapTime;
  public int taps;

  /**
   * The byte argument is never read; this behaves like the four-argument constructor.
   */
  public TapCounter(Context owner, long burstMillis, long gapMillis, int count, byte ignored) {
    this(owner, burstMillis, gapMillis, count);
  }

  public TapCounter(Context owner, long burstMillis, long gapMillis, int count) {
    super(owner);
    this.burstMillis = burstMillis;
    this.gapMillis = gapMillis;
    this.count = count;
  }

  /**
   * Mutable holder of the same three limits, with no link to a counter.
   */
  public static final class Limits {
    public long burstMillis;
    public long gapMillis;
    public int count;
  }
}
