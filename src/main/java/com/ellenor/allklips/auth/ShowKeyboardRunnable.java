/*
 * Delayed task that opens the soft keyboard on EmailInputActivity's email field, which that
 * activity posts 300 ms after onStart.
 */
package com.ellenor.allklips.auth;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {

    private final EmailInputActivity activity;

    private ShowKeyboardRunnable(EmailInputActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(EmailInputActivity activity) {
        return new ShowKeyboardRunnable(activity);
    }

    @Override
    public final void run() {
        // The activity may have started finishing during the delay, in which case the keyboard
        // stays closed.
        if (!activity.isFinishing()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(activity.emailField, 0);
        }
    }
}
