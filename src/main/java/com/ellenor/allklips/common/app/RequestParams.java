package com.ellenor.allklips.common.app;

import android.content.Context;

import com.ellenor.allklips.common.util.WeakHolder;

public final class RequestParams extends WeakHolder<Context> {
  public final long fromId;
  public final long toId;
  public final int count;
  public long startTime;
  public long endTime;
  public int retryCount;

  public RequestParams(Context owner, long fromId, long toId, int count, byte ignored) {
    this(owner, fromId, toId, count);
  }

  public RequestParams(Context owner, long fromId, long toId, int count) {
    super(owner);
    this.fromId = fromId;
    this.toId = toId;
    this.count = count;
  }

  public static final class RequestParamsData {
    public long fromId;
    public long toId;
    public int count;
  }
}
