/*
 * Handles a user info request: the fetched user is set on the account, and only then is the status
 * posted. A failure is only logged and tracked, and the account is left as it was.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.Logger;

final class UserInfoCallback implements ListCallback {

	final AuthManager account;
	
	UserInfoCallback(AuthManager account) {
		this.account = account;
	}
	
	@Override
	public final void onSuccess(Object output) {
		User user = (User) output;
		
		this.account.setUser(user, true);
		// Same status code that UserUpdateCallback posts after storing the user.
		AuthManager.postStatus(2);
	}
	
	@Override
	public final void onFailure(Object output) {
		Exception ex = (Exception) output;
		
		Logger.logErrorAndTrack("Failed to fetch user info", ex);
	}

	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}

}
