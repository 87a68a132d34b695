/*
 * Handles a finished user update. The new User is stored in the AuthManager first, then passed to
 * the caller, then a status is posted. Failures go straight to the caller.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.User;

/**
 * Callback is required here; unlike LoginCallback, there is no null check.
 */
final class UserUpdateCallback implements ListCallback {

	/**
	 * Receives the updated user through setUser.
	 */
	final AuthManager account;
	final ListCallback callback;
	
	UserUpdateCallback(AuthManager account, ListCallback callback) {
		this.account = account;
		this.callback = callback;
	}
	
	@Override
	public final void onSuccess(Object output) {
		User user = (User) output;
		
		// Stored before the caller is notified, so code run from the callback already sees the new
		// user in the account.
		account.setUser(user, true);
		callback.onSuccess(user);
		// Status 2 is posted only after the user is stored and the caller is notified.
		AuthManager.postStatus(2);
	}
	
	@Override
	public final void onFailure(Object output) {
		Exception ex = (Exception) output;
		
		// On failure the stored user is left unchanged and no status is posted.
		callback.onFailure(ex);
	}

	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}

}
