/*
 * An immutable sign-up body; its fields are private, final and have no getters.
 */
package com.ellenor.allklips.common.auth;

/**
 * Body of an e-mail sign-up; the password is already hashed.
 */
public final class SignUpRequest {

	private final String name;
	private final String email;
	private final String password;

	public SignUpRequest(String name, String email, String password) {
		this.name = name;
		this.email = email;
		this.password = password;
	}
}
