/*
 * Outcomes EmailVerifyCallback reports on success: a verification e-mail was sent, or the address
 * was already verified.
 */
package com.ellenor.allklips.common.api.manager;

public enum VerificationResult {
	EMAIL_SENT(),
	ALREADY_VERIFIED();
}
