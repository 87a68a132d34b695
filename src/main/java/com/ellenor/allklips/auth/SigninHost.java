package com.ellenor.allklips.auth;

import com.ellenor.allklips.common.auth.LoginInfo;

/**
 * Lets sign-in fragments reach the host's auth state and report a successful login.
 */
public interface SigninHost {
	public AuthStateHolder getAuthState();
	public void onLoginSuccess(LoginInfo loginInfo);
}
