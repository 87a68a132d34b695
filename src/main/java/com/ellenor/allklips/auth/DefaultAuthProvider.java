/*
 * Sends email sign-up and sign-in requests to the AuthApi service. Each call stores the caller's
 * callback in a field, wraps a forwarding callback in AuthManager's login callback and fires the
 * request; the forwarding callbacks read the field back when the response arrives. The
 * activity-driven start and handleResult steps do nothing here.
 */
package com.ellenor.allklips.auth;

import android.app.Activity;
import android.content.Intent;

import com.ellenor.allklips.common.api.AuthApi;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;

public final class DefaultAuthProvider implements AuthStateHolder.CredentialAuthMethod {

	/**
	 * Shared with TokenSignupCallback and CredentialLoginCallback, which read it when a response
	 * arrives; each new request overwrites it.
	 */
	ListCallback<LoginInfo> callback;
	
	@Override
	public final void setCallback(ListCallback<LoginInfo> callback) {
		this.callback = callback;
	}
	
	@Override
	public final void start(Activity activity, boolean isSignup, ListCallback<LoginInfo> callback) {
	}
	
	@Override
	public final boolean handleResult(Activity activity, int reqCode, int resultCode,
			Intent intent, ListCallback<LoginInfo> callback) {
		// False tells the caller the result was not consumed.
		return false;
	}

	@Override
	public final void signUpWithCredentials(final String email, final String password, final String name,
		ListCallback<LoginInfo> callback) {
		this.callback = callback;

		AuthManager manager = AuthManager.getInstance();
		ListCallback<LoginInfo> loginCallback = manager.createLoginCallback(new TokenSignupCallback(this));
		AuthApi authApi = ApiClient.getService(AuthApi.class);

		// The service takes the name first, then email and password, unlike this method's
		// parameter order.
		authApi.signUpWithEmail(name, email, password, loginCallback);

	}

	@Override
	public final void signInWithCredentials(String email, String password, ListCallback<LoginInfo> callback) {
		this.callback = callback;

		AuthManager manager = AuthManager.getInstance();
		ListCallback<LoginInfo> loginCallback = manager.createLoginCallback(new CredentialLoginCallback(this));
		AuthApi authApi = ApiClient.getService(AuthApi.class);
		authApi.loginWithEmail(email, password, loginCallback);
	}
}
