/*
 * Types text into fields watched by NewPasswordValidator and ConfirmPasswordValidator and reads
 * the state each reports once its delay has passed. Five characters fail and six pass, so six is
 * the shortest new password accepted. A confirmation passes only when it equals the text of the
 * new-password field given to its constructor. Each check uses a fresh validator and a fresh
 * field.
 */
package com.ellenor.allklips.common.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The password fields of the change-password dialog: a new password needs at least 6 characters,
 * and its confirmation must equal it.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordValidatorTest {
    /**
     * The state values the validator's listener reports, compared as bytes.
     */
    private static final byte VALID = 1;
    private static final byte INVALID = -1;

    /**
     * A field rather than a local, because the lambda below cannot assign a local variable.
     */
    private byte state;

    /**
     * Types the text into a field the validator watches and returns the state it reports once its
     * delay has passed.
     */
    private byte validate(TextValidator validator, String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        validator.attach(field);
        // The listener is set before setText, so the report that follows the typing is captured.
        validator.listener = (newState, error) -> state = newState;
        field.setText(text);
        // Advances the main looper by the validator's own delay so its posted check has run before
        // state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(validator.delayMillis));
        return state;
    }

    @Test
    public void newPasswordNeedsSixCharacters() {
        assertEquals(INVALID, validate(new NewPasswordValidator(), "abc12"));
        assertEquals(VALID, validate(new NewPasswordValidator(), "abc123"));
    }

    @Test
    public void confirmationMustMatchTheNewPassword() {
        EditText newPassword = new EditText(RuntimeEnvironment.getApplication());
        newPassword.setText("secret1");

        assertEquals(INVALID, validate(new ConfirmPasswordValidator(newPassword), "secret2"));
        assertEquals(VALID, validate(new ConfirmPasswordValidator(newPassword), "secret1"));
    }
}
