/*
 * Passes the outcome of an email sign-in request to the callback its DefaultAuthProvider holds
 * when the response arrives, and drops it when none is set; cancellation goes to CancelUtil.
 */
package com.ellenor.allklips.auth;

import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;

final class CredentialLoginCallback implements ListCallback<LoginInfo> {

	final DefaultAuthProvider owner;

	CredentialLoginCallback(DefaultAuthProvider owner) {
		this.owner = owner;
	}

	@Override
	public final void onSuccess(LoginInfo data) {
		// The field is read at delivery, so a later request on the same provider redirects this
		// response.
		if (owner.callback != null) {
			owner.callback.onSuccess(data);
		}
	}

	@Override
	public final void onFailure(Exception e) {
		if (owner.callback != null) {
			owner.callback.onFailure(e);
		}
	}

	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}
}
