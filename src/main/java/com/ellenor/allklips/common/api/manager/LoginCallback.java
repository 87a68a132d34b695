/*
 * Finishes a login by setting both the token built from the LoginInfo and the user it carries on
 * the account before the optional callback hears of it. Status 1 is posted last. On failure the
 * callback sees the exception first, and then the account posts it.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.auth.TokenInfo;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;

final class LoginCallback implements ListCallback {

	final AuthManager account;
	final ListCallback callback;
	
	LoginCallback(AuthManager account, ListCallback callback) {
		this.account = account;
		this.callback = callback;
	}
	
	@Override
	public final void onSuccess(Object output) {
		LoginInfo loginInfo = (LoginInfo) output;
		account.setToken(new TokenInfo(loginInfo), true);
		account.setUser(loginInfo.user, true);
		if (callback != null) {
			callback.onSuccess(loginInfo);
		}
		
		AuthManager.postStatus(1);
	}
	
	@Override
	public final void onFailure(Object output) {
		Exception ex = (Exception) output;
		if (callback != null) {
			callback.onFailure(ex);
		}
		account.postError(ex);
	}

	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}

}
