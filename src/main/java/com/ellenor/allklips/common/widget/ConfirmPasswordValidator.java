/*
 * Validator that compares its text with another TextView, read at validation time rather than
 * stored.
 */
package com.ellenor.allklips.common.widget;

import android.widget.TextView;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;

/**
 * Validates the confirmation of a new password: it must equal the text of the new password field.
 */
public final class ConfirmPasswordValidator extends TextValidator {
    private final TextView newPasswordField;

    public ConfirmPasswordValidator(TextView newPasswordField) {
        this.newPasswordField = newPasswordField;
    }

    @Override
    protected CharSequence getEmptyError() {
        // The mismatch message also serves as the empty-field error.
        return AllKlipsApp.getInstance().getText(R.string.err_password_mismatch);
    }

    @Override
    protected ValidationResult validate(String confirmation) {
        // Exact, case-sensitive comparison of the full strings.
        if (confirmation.equals(newPasswordField.getText().toString())) {
            return ValidationResult.valid(confirmation);
        }
        return ValidationResult.invalid(confirmation, getEmptyError());
    }
}
