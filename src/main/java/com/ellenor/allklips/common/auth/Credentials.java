/*
 * Immutable pair of a username and a password, fixed at construction.
 */
package com.ellenor.allklips.common.auth;

/**
 * Log-in credentials.
 */
public final class Credentials {

	private final String username;
	private final String password;

	public Credentials(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
