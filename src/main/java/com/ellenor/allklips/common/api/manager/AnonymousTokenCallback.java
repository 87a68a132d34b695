/*
 * Handles the reply to an anonymous token request. On success the token is set on the account and
 * also written to the "aks" preferences. On failure the error is posted through the account, then
 * logged and tracked.
 */
package com.ellenor.allklips.common.api.manager;

import android.content.SharedPreferences;

import com.ellenor.allklips.common.auth.TokenInfo;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.Logger;

final class AnonymousTokenCallback implements ListCallback {

	final AuthManager account;
	
	AnonymousTokenCallback(AuthManager account) {
		this.account = account;
	}
	
	@Override
	public final void onSuccess(Object output) {
		TokenInfo info = (TokenInfo) output;
		account.setToken(info, true);
		
		// update anonymous token
		SharedPreferences pref = AppUtils.getSharedPreferences("aks");
		// apply() writes asynchronously, so the stored access token and its expiry in seconds may
		// land after this method returns.
		pref.edit()
			.putString("luat", info.accessToken)
			.putLong("atx", info.expirationTimeInSec)
			.apply();
	}

	@Override
	public final void onFailure(Object output) {
		Exception ex = (Exception) output;
		account.postError(ex);
		
		Logger.logErrorAndTrack("Could not obtain an anonymous token", ex);
	}

	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}

}
