/*
 * Topic subscription callback tied to a welcome fragment: success is only logged, failure is
 * logged and tracked, and cancel hands this callback to the cancel helper.
 */
package com.ellenor.allklips.welcome;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;

final class WelcomeFragmentTopicsCallback implements ListCallback {

	final WelcomeFragment fragment;

	WelcomeFragmentTopicsCallback(WelcomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSuccess(Object data) {
		Logger.logDebug("Followed topics successfully");
	}

	@Override
	public final void onFailure(Object data) {
		// The failure data is cast to Exception, so it must be one.
		Logger.logErrorAndTrack("Failed to follow topics", (Exception) data);
	}

	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}

}
