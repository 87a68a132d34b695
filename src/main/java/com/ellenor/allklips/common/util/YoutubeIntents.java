/*
 * Builds a view intent on the vnd.youtube scheme; the video id is appended as given, without
 * encoding.
 */
package com.ellenor.allklips.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YoutubeIntents {

  /**
   * Plays the video in the YouTube app. Without that app, starting it throws
   * ActivityNotFoundException.
   */
  public static Intent createPlayIntent(Context context, String videoId) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
  }
}
