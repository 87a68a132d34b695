/*
 * Dialog that collects an email address and requests a password reset through the AuthApi service.
 * The email field is validated while typing and again when OK is pressed, and only a valid address
 * is sent, with a ResetPasswordCallback given this fragment and the address. showIfAbsent uses a
 * fixed tag so repeated taps do not stack dialogs.
 */
package com.ellenor.allklips.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.AuthApi;
import com.ellenor.allklips.common.app.AkDialogFragment;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.util.EmailValidator;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.TextValidator;
import com.ellenor.allklips.common.widget.EmailFieldValidator;

public class ResetPasswordDialogFragment extends AkDialogFragment implements View.OnClickListener {

    private EditText emailField;

    private EmailFieldValidator emailWatcher;

    public static void showIfAbsent(FragmentManager fm) {
        // After recreation the fragment manager restores the dialog under the same tag, so the
        // lookup finds a restored one too.
        DialogFragment frg = (DialogFragment) fm.findFragmentByTag("ResetPasswordDialogFragment");
        if (frg == null) {
            frg = new ResetPasswordDialogFragment();
            frg.show(fm, "ResetPasswordDialogFragment");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is kept and only given a title; its content comes from onCreateView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.forgot_password);
        return dialog;
    }

    /**
     * Inflates the layout once, as the dialog's content, and wires delayed validation on the email
     * field plus both buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.frg_reset_password, container, false);

        emailField = ViewUtils.findViewById2(layout, R.id.edt_email);

        emailWatcher = new EmailFieldValidator();
        emailWatcher.delayMillis = 500L;
        emailWatcher.attach(emailField);
        emailWatcher.listener = TextValidator.createErrorListener(emailField);

        ViewUtils.findViewById2(layout, R.id.btn_ok).setOnClickListener(this);
        ViewUtils.findViewById2(layout, R.id.btn_cancel).setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Every view other than Cancel is treated as OK, and only the two buttons wired in
        // onCreateView reach here.
        if (viewId == R.id.btn_cancel) {
            dismiss();

        } else {
            String email = emailField.getText().toString();

            EmailValidator validator = new EmailValidator();
            // Empty and malformed addresses get the same message and leave the dialog open.
            if (TextUtils.isEmpty(email) || !validator.isValid(email)) {
                ToastBuilder.showMessageRes(R.string.msg_invalid_email);
                return;
            }

            AuthApi api = ApiClient.getService(AuthApi.class);
            // Nothing is dismissed here; the callback receives this fragment along with the
            // address.
            api.requestPasswordReset(email, new ResetPasswordCallback(this, email));
        }
    }
}
