/*
 * Wraps a delegate for an e-mail verification request, and success tells the delegate EMAIL_SENT.
 * A failure is checked for an API error body, and one specific 400 error is turned into success
 * with ALREADY_VERIFIED after the user is marked verified. Every other failure, including one with
 * no readable body, goes to the delegate unchanged.
 */
package com.ellenor.allklips.common.api.manager;

import android.content.SharedPreferences;

import com.ellenor.allklips.common.api.ApiErrors;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.ResultResponse;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.AppUtils;

final class EmailVerifyCallback implements ListCallback {

	final AuthManager account;
	final ListCallback delegate;
	final User user;
	
	EmailVerifyCallback(AuthManager account, ListCallback delegate, User user) {
		this.account = account;
		this.delegate = delegate;
		this.user = user;
	}

	@Override
	public final void onSuccess(Object output) {
		delegate.onSuccess(VerificationResult.EMAIL_SENT);
	}

	@Override
	public final void onFailure(Object output) {
		Exception ex = (Exception) output;
		ResultResponse response = ApiErrors.getErrorBody(ex);
			
		// error code 4000707: the e-mail address is already verified
		if (response != null) {
			if (response.status == 400	&& response.detail != null
				&& response.detail.errorCode == 4000707) 
			{
					user.unverified = false;
						
					// The user is saved only when it is the very object the account holds,
					// compared by reference, so a detached copy never overwrites the stored user.
					if (account.user == user) {
						final SharedPreferences pref = AppUtils.getSharedPreferences("aks");
						AuthManager.saveUser(pref, user);
					}
					
					delegate.onSuccess(VerificationResult.ALREADY_VERIFIED);
			}
			else {
				delegate.onFailure(ex);
			}
		}
		else {
			delegate.onFailure(ex);
		}
	}

	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}

}
