/*
 * Shows an indeterminate spinner ProgressDialog. Its message comes from the arguments, either as
 * text from newInstanceWithMessage or as a string resource id from newInstanceWithMessageId.
 */
package com.ellenor.allklips.common.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

public class LoadingDialogFragment extends AkDialogFragment {

    public static LoadingDialogFragment newInstanceWithMessage(CharSequence message) {
        Bundle args = new Bundle();
        args.putCharSequence("message", message);

        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static LoadingDialogFragment newInstanceWithMessageId(int messageResId) {
        Bundle args = new Bundle();
        args.putInt("messageId", messageResId);

        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(this.getActivity());
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        Bundle args = this.getArguments();
        if (args != null) {
            CharSequence message = args.getCharSequence("message");
            // Text wins over an id; the id is read only when no "message" text is stored.
            if (message == null) {
                int messageId = args.getInt("messageId", 0);
                // An id of 0, or no stored id at all, leaves the message unset.
                if (messageId != 0) {
                    message = this.getResources().getText(messageId, null);
                }
            }

            // With no arguments or no message, the dialog shows the spinner alone.
            if (message != null) {
                dialog.setMessage(message);
            }
        }

        return dialog;
    }
}
