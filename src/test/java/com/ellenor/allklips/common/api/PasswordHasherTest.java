/*
 * Pins PasswordHasher.hashPassword to fixed Base64 results for a 15-byte address, which gets
 * padded, and a 31-byte one, which gets cut. The 24 output bytes encode to exactly 32 characters.
 */
package com.ellenor.allklips.common.api;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PasswordHasherTest {

    /** PBKDF2-HMAC-SHA1, 1000 rounds, 24 bytes, the address cut or zero-padded to 24 bytes as salt. */
    @Test
    public void hashMatchesPbkdf2OfThePaddedAddress() {
        assertEquals("UkEG7rcccozQUMoUCTF/VUYM1o2SxWml", PasswordHasher.hashPassword("ann@example.com", "secret1"));
        assertEquals("aT22Aqg8mDxVysy8A3uBwnc9wQQk/UVa",
                PasswordHasher.hashPassword("a-very-long-address@example.com", "secret1"));
    }
}
