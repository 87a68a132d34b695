/*
 * Shows an AlertDialog whose title, message and button labels come from string resource ids in the
 * arguments, built by the nested Builder or the deprecated factory. A button click either commits
 * a result to the tracking listener from ListenableDialogFragment or cancels it. The click is also
 * forwarded to the target fragment, if any, as an activity result carrying the clicked button.
 */
package com.ellenor.allklips.common.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.ellenor.allklips.R;

/**
 * A dialog fragment that shows a confirmation message with positive and
 * negative buttons.
 */
public class ConfirmDialogFragment extends ListenableDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Fixed to a permission error message with verify and cancel buttons; request code 3333 is
     * what the target fragment receives in onActivityResult.
     */
    @Deprecated
    public static ConfirmDialogFragment newInstance(Fragment targetFragment) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title_resId", 0);
        args.putInt("message_resId", R.string.err_no_write_permission);
        args.putInt("positive_resId", R.string.email_confirm_verify);
        args.putInt("negative_resId", R.string.cancel);
        fragment.setTargetFragment(targetFragment, 3333);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Ids missing from the arguments stay 0, which below means no title, no message and
        // default button labels.
        int titleResId = 0;
        int messageResId = 0;
        int positiveResId = 0;
        int negativeResId = 0;
        if (args != null) {
            titleResId = args.getInt("title_resId");
            messageResId = args.getInt("message_resId");
            positiveResId = args.getInt("positive_resId");
            negativeResId = args.getInt("negative_resId");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        if (messageResId != 0) {
            builder.setMessage(messageResId);
        }
        // Both buttons are always shown; an unset id falls back to OK for the positive button and
        // Cancel for the negative one.
        if (positiveResId == 0) {
            positiveResId = R.string.ok;
        }
        builder.setPositiveButton(positiveResId, this);
        if (negativeResId == 0) {
            negativeResId = R.string.cancel;
        }
        builder.setNegativeButton(negativeResId, this);

        AlertDialog dialog = builder.create();
        // Outside touches do not cancel, so the dialog is left through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    // -- listener callbacks

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive commits the collected result to the listener, while negative cancels the
        // pending result instead.
        if (which == Dialog.BUTTON_POSITIVE) {
            getCallbackBuilder().commit();
        } else if (which == Dialog.BUTTON_NEGATIVE) {
            this.dispatchResult();
        }

        Fragment target = this.getTargetFragment();
        if (target != null) {
            // The result code is the button constant itself, for example BUTTON_POSITIVE is -1 and
            // BUTTON_NEGATIVE is -2, and no intent is passed.
            target.onActivityResult(getTargetRequestCode(), which, null);
        }
    }

    // -- data classes

    /**
     * Builds a confirmation dialog.
     */
    public static final class Builder {

        /**
         * (Optional) The listener that is handed to the created dialog.
         */
        public TrackingListener listener;

        /**
         * The string resource identifier for the title of the dialog.
         */
        public int titleResId;

        /**
         * The string resource identifier for the message of the dialog.
         */
        public int messageResId;

        /**
         * The string resource identifier for the positive button of the dialog.
         */
        public int positiveResId;

        /**
         * The string resource identifier for the negative button of the dialog.
         */
        private int negativeResId;

        /**
         * Only non-zero ids are stored, so unset fields read back as 0 in onCreateDialog and take
         * its defaults; a null listener is still handed to setListener.
         */
        public final ConfirmDialogFragment build() {
            ConfirmDialogFragment fragment = new ConfirmDialogFragment();
            Bundle args = new Bundle();
            if (this.titleResId != 0) {
                args.putInt("title_resId", this.titleResId);
            }
            if (this.messageResId != 0) {
                args.putInt("message_resId", this.messageResId);
            }
            if (this.positiveResId != 0) {
                args.putInt("positive_resId", this.positiveResId);
            }
            if (this.negativeResId != 0) {
                args.putInt("negative_resId", this.negativeResId);
            }

            fragment.setArguments(args);
            fragment.setListener(this.listener);
            return fragment;
        }
    }
}
