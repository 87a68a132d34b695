/*
 * TextValidator for e-mail fields, delegating the format check to EmailValidator and taking its
 * messages from the app's string resources.
 */
package com.ellenor.allklips.common.widget;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.EmailValidator;

/**
 * Validates an e-mail address field: empty text reports that the address is required, and text
 * that is not an address reports the invalid format.
 */
public final class EmailFieldValidator extends TextValidator {
    @Override
    protected CharSequence getEmptyError() {
        return AllKlipsApp.getInstance().getText(R.string.err_email_required);
    }

    @Override
    protected ValidationResult validate(String email) {
        // EmailValidator holds no state, so a new one per call is enough; the whole text must
        // match.
        if (new EmailValidator().isValid(email)) {
            return ValidationResult.valid(email);
        }
        return ValidationResult.invalid(email,
                AllKlipsApp.getInstance().getText(R.string.err_email_invalid));
    }
}
