/*
 * Static wrappers around startActivity and startActivityForResult, with overloads for an Activity
 * and a support Fragment so callers can start screens from either host.
 */
package com.ellenor.allklips.common.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Starts screens from an activity or a fragment. An intent that nothing handles throws
 * ActivityNotFoundException to the caller.
 */
public final class ActivityNavigator {

  public static void startActivity(Activity activity, Intent intent) {
    activity.startActivity(intent);
  }

  public static void startActivity(Fragment fragment, Intent intent) {
    fragment.startActivity(intent);
  }

  /**
   * The request code comes back to this activity's onActivityResult together with the result.
   */
  public static void startForResult(Activity activity, Intent intent, int requestCode) {
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Started through the fragment, so the result comes back to its onActivityResult.
   */
  public static void startForResult(Fragment fragment, Intent intent, int requestCode) {
    fragment.startActivityForResult(intent, requestCode);
  }
}
