/*
 * A stateless singleton callback that shows a dialog with build and device details. It receives a
 * Context through accept(), and the holder must be a Context or the cast fails.
 */
package com.ellenor.allklips.common.app;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.util.WeakHolder;

public final class BuildInfoAction implements WeakHolder.ValueCallback {
  private static final BuildInfoAction INSTANCE = new BuildInfoAction();

  private BuildInfoAction() {
    super();
  }

  public static WeakHolder.ValueCallback getInstance() {
    return INSTANCE;
  }

  @Override
  public final void accept(Object holder) {
    Context context = (Context) holder;
    // The layout is inflated without a parent because the AlertDialog takes ownership of it
    // through setView.
    final View contentView = LayoutInflater.from(context).inflate(R.layout.ddabong, null);
    // Fixed build label, then manufacturer and model on one line, then the full build fingerprint.
    String buildInfo = "release_1.2-b39-2385850-prod-release\n"
        + Build.MANUFACTURER + " " + Build.MODEL + "\n" + Build.FINGERPRINT;
    ViewUtils.setText(contentView, R.id.txt_message, buildInfo);

    // The positive button has a null listener, so tapping it only dismisses the dialog.
    new AlertDialog.Builder(context)
        .setTitle(R.string.app_name)
        .setView(contentView)
        .setPositiveButton("T\u00e1 bom!", null)
        .show();
  }
}
