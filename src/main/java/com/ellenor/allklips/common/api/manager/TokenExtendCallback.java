/*
 * Handles a token extension request: the returned TokenInfo replaces the account's token. A
 * failure is posted through the account, then logged as an error and tracked.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.auth.TokenInfo;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;

final class TokenExtendCallback implements ListCallback {

	final AuthManager account;
	
	TokenExtendCallback(AuthManager account) {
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
		account.postError(ex);
		
		Logger.logErrorAndTrack("Could not extend token", ex);
	}

	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}

}
