/*
 * Derives the password hash sent by email sign-up and login, using PBKDF2 with HMAC-SHA1, 1000
 * iterations and a 24-byte key, then Base64-encodes it on one line.
 */
package com.ellenor.allklips.common.api;

import android.util.Base64;

import com.ellenor.allklips.common.util.Logger;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class PasswordHasher {

    static String hashPassword(final String salt, final String password) {
        // The salt bytes are the email in the platform default charset, cut or zero-padded to
        // exactly 24; for example, a 6-byte email gets 18 trailing zero bytes.
        final byte[] saltBytes = Arrays.copyOf(salt.getBytes(), 24);
        byte[] encryptedPassword;
        try {
            final char[] chars = password.toCharArray();
            final PBEKeySpec spec = new PBEKeySpec(chars, saltBytes, 1000, 24 * 8);
            final SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

            encryptedPassword = skf.generateSecret(spec).getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            Logger.logErrorAndTrack("WTH?!", e);
            throw new RuntimeException(e);
        }
        // The 24 key bytes encode to 32 Base64 characters, with no padding and no line breaks.
        return Base64.encodeToString(encryptedPassword, Base64.NO_WRAP);
    }
}
