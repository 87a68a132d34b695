/*
 * Treats a held activity as valid only while the inherited check passes and the activity is not
 * finishing.
 */
package com.ellenor.allklips.common.util;

import android.app.Activity;

public class ActivityHolder<A extends Activity> extends WeakHolder<A> {

  @Override
  protected final boolean isValid(A activity) {
    return super.isValid(activity) && !activity.isFinishing();
  }

  public ActivityHolder(A activity) {
    super(activity);
  }
}
