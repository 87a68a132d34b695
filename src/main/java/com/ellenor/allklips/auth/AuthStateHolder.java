/*
 * Holds the sign-in method in use so that SigninActivity can keep it across configuration changes
 * and its fragments can reach it. AuthMethod covers flows driven by an activity and its results,
 * and CredentialAuthMethod adds email and password calls.
 */
package com.ellenor.allklips.auth;

import android.app.Activity;
import android.content.Intent;

import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.data.ListCallback;

public final class AuthStateHolder {

	public AuthMethod provider;
	
	public interface AuthMethod {
		void start(Activity activity, boolean isSignup, ListCallback<LoginInfo> callback);
		boolean handleResult(Activity activity, int reqCode, int resultCode,
				Intent intent, ListCallback<LoginInfo> callback);
	}
	
	public interface CredentialAuthMethod extends AuthMethod {
		void setCallback(ListCallback<LoginInfo> callback);
		void signUpWithCredentials(String email, String password, String name, ListCallback<LoginInfo> callback);
		void signInWithCredentials(String email, String password, ListCallback<LoginInfo> callback);
	}
	
	/**
	 * Replaces any earlier provider on every call, so each sign-in attempt gets a new
	 * DefaultAuthProvider.
	 */
	public final AuthMethod createProvider() {
		provider = new DefaultAuthProvider();
		
		return provider;
	}
}
