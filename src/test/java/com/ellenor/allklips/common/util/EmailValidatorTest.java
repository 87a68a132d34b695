/*
 * Checks EmailValidator.isValid with one address that has dots and a two-part domain, and with
 * three rejects: nothing after the @, a space in the local part, and null, which must give false
 * rather than throw.
 */
package com.ellenor.allklips.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The address typed on the e-mail sign-up and password-reset screens.
 */
public class EmailValidatorTest {

    private final EmailValidator validator = new EmailValidator();

    @Test
    public void acceptsAddress() {
        assertTrue(validator.isValid("klip.fan@example.co.kr"));
    }

    @Test
    public void rejectsTextThatIsNoAddress() {
        assertFalse(validator.isValid("klip.fan@"));
        assertFalse(validator.isValid("klip fan@example.com"));
        assertFalse(validator.isValid(null));
    }
}
