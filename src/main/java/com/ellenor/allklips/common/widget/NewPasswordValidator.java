/*
 * Accepts a password of at least MIN_LENGTH characters; shorter ones, like empty text, get the
 * too-short message from getEmptyError.
 */
package com.ellenor.allklips.common.widget;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;

/**
 * Validates a new password: it needs at least MIN_LENGTH characters.
 */
public final class NewPasswordValidator extends TextValidator {
    static final int MIN_LENGTH = 6;

    @Override
    protected CharSequence getEmptyError() {
        return AllKlipsApp.getInstance().getText(R.string.err_password_too_short);
    }

    @Override
    protected ValidationResult validate(String password) {
        // Example: "abcde" (5 characters) fails and "abcdef" (6) passes.
        if (password.length() >= MIN_LENGTH) {
            return ValidationResult.valid(password);
        }
        return ValidationResult.invalid(password, getEmptyError());
    }
}
