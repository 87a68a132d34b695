/*
 * Click handler and verification callback for creating a klip. onClick checks AuthManager's
 * verified flag; when it is false it shows ConfirmDialogFragment targeted at the host, whose
 * answer must be passed in through handleResult. That builds a
 * UserMention.VerificationDialogListener with a callback pointing back here, and onSuccess opens
 * NewKlipActivity when the result is ALREADY_VERIFIED.
 */
package com.ellenor.allklips.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.api.manager.VerificationResult;
import com.ellenor.allklips.common.app.ConfirmDialogFragment;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.klip.NewKlipActivity;

/**
 * The "new klip" button. A verified user gets the compose screen at once; anyone else is asked to
 * verify the e-mail address first. That dialog answers the host fragment with request code 3333,
 * which hands the answer to handleResult, and the compose screen opens once the server reports the
 * address verified.
 */
public final class AddKlipClickListener
    implements View.OnClickListener, ListCallback<VerificationResult> {

  /**
   * The screen name the verification is tracked under, prefixed like UserMention's.
   */
  private static final String SOURCE = "@newKlip";
  private static final String DIALOG_TAG = "verificationDialog";

  private final Fragment host;
  private final FragmentManager fragmentManager;

  public AddKlipClickListener(Fragment host, FragmentManager fragmentManager) {
    this.host = host;
    this.fragmentManager = fragmentManager;
  }

  @Override
  public void onClick(View view) {
    if (AuthManager.getInstance().isVerifiedLogin()) {
      startNewKlip();
    } else if (fragmentManager.findFragmentByTag(DIALOG_TAG) == null) {
      ConfirmDialogFragment.newInstance(host).show(fragmentManager, DIALOG_TAG);
    }
  }

  /**
   * The verification dialog's answer: positive asks the server about the address, any other
   * answer cancels.
   */
  public void handleResult(int resultCode) {
    // A fresh callback and listener are built for each answer; the callback reports back to this
    // object's onSuccess, onFailure or onCancel.
    EmailVerificationCallback callback =
        new EmailVerificationCallback(new AttachedFragmentPredicate<>(host), this, SOURCE);
    new UserMention.VerificationDialogListener(fragmentManager, callback, SOURCE)
        .onTrackEvent(resultCode, null);
  }

  @Override
  public void onSuccess(VerificationResult result) {
    // Any other result, as well as a failure or a cancellation, leaves the user where they are.
    if (result == VerificationResult.ALREADY_VERIFIED) {
      startNewKlip();
    }
  }

  @Override
  public void onFailure(Exception e) {
  }

  @Override
  public void onCancel() {
  }

  private void startNewKlip() {
    ActivityNavigator.startActivity(host,
        new NewKlipActivity.IntentBuilder().createIntent(host.getActivity()));
  }
}
