/*
 * Matches the whole string against Android's Patterns.EMAIL_ADDRESS; null is never valid.
 */
package com.ellenor.allklips.common.util;

import android.util.Patterns;

/**
 * Tells whether text has the form of an e-mail address.
 */
public final class EmailValidator {

  public boolean isValid(String email) {
    return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }
}
