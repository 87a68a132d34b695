/*
 * Holds a mention text prefixed with "@". The nested listener reacts to a verification dialog
 * button. The positive button shows a loading dialog and starts verifyEmail() with a status
 * callback that later hides the dialog. Any other button is tracked as a cancel and calls
 * callback.onCancel().
 */
package com.ellenor.allklips.common.util;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.app.LoadingDialogFragment;
import com.ellenor.allklips.common.app.TrackingListener;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.api.manager.VerificationResult;

import java.util.Map;

public final class UserMention {
  public UserMention(){};
  public UserMention(String mention) {
    // "bob" becomes "@bob". The no-argument constructor leaves mention null.
    this.mention = "@" + mention;
  }

  public String mention;

  public static final class VerificationDialogListener implements TrackingListener {

    private FragmentManager fragmentManager;
    /**
     * Package-private so EmailVerificationStatusCallback can read this field and the callback.
     */
    String screenName;
    ListCallback<VerificationResult> callback;

    public VerificationDialogListener(FragmentManager fragmentManager,
                                      ListCallback<VerificationResult> callback,
                                      String screenName) {
      this.fragmentManager = fragmentManager;
      this.callback = callback;
      this.screenName = screenName;
    }

    @Override
    public final void onTrackEvent(int which, Map<String, ?> extras) {
      // Every value other than BUTTON_POSITIVE, including negative and neutral buttons, takes the
      // cancel path.
      if (which == Dialog.BUTTON_POSITIVE) {
        showLoading(true);
        AuthManager.getInstance().verifyEmail(new EmailVerificationStatusCallback(this));
      } else {
        Analytics.getInstance().trackEvent("verification","cancel", screenName);
        callback.onCancel();
      }
    }

    final void showLoading(boolean visible) {
      String tag = "loadingDialog";
      // Looked up by the fixed tag, so hiding dismisses whatever fragment sits under
      // "loadingDialog". A fragment of another type would fail the cast.
      LoadingDialogFragment loadingDialog = (LoadingDialogFragment) fragmentManager.findFragmentByTag(tag);
      if (visible) {
        // A dialog already added under the tag is left showing; showing it again would throw.
        if (loadingDialog == null) {
          loadingDialog = LoadingDialogFragment.newInstanceWithMessageId(R.string.msg_wait);
          loadingDialog.show(fragmentManager, tag);
        }
      } else if (loadingDialog != null) {
        // dismissAllowingStateLoss() does not throw when the activity's state has already been
        // saved.
        loadingDialog.dismissAllowingStateLoss();
      }
    }
  }
}
