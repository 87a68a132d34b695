/*
 * Handles a logout request: the token the server returns replaces the account's token. A failed
 * logout is logged at debug level, and the account restores its session instead.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.auth.TokenInfo;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;

final class LogoutCallback implements ListCallback {

	final AuthManager account;
	
	LogoutCallback(AuthManager account) {
		this.account = account;
	}
	
	@Override
	public final void onSuccess(Object output) {
		TokenInfo info = (TokenInfo) output;
		
		account.setToken(info, true);
	}
	
	@Override
	public final void onFailure(Object output) {
		Exception ex = (Exception) output;
		
		Logger.logDebugAndTrack("logout failed", ex);
		
		account.restoreSession();
	}

	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}

}
