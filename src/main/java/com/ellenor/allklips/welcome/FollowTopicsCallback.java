/*
 * Callback for the bulk topic subscription that the welcome activity starts after login: it logs
 * success, logs and tracks failure, and passes itself to the cancel helper on cancel.
 */
package com.ellenor.allklips.welcome;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;

final class FollowTopicsCallback implements ListCallback {

	final WelcomeActivity activity;

	FollowTopicsCallback(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object data) {
		Logger.logDebug("Followed topics successfully");
	}

	@Override
	public final void onFailure(Object data) {
		// Failure data must be an Exception, or this cast throws.
		Logger.logErrorAndTrack("Failed to follow topics", (Exception) data);
	}

	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}

}
