/*
 * Resumes the action that waited on a verification check in KlipDetailActivity. When the result is
 * ALREADY_VERIFIED, the pending action in verificationActionStatus runs: it either toggles love or
 * opens comment input. The pending action is then reset to none for every result and on failure,
 * unless the activity is finishing.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.api.manager.VerificationResult;

final class VerificationCallback implements ListCallback {

	private final KlipDetailActivity activity;

	VerificationCallback(KlipDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onSuccess(Object result) {
		VerificationResult verificationResult = (VerificationResult) result;

		if (!activity.isFinishing()) {
			if (verificationResult == VerificationResult.ALREADY_VERIFIED) {
				// A status with no matching case runs nothing and is still reset below.
				switch (activity.verificationActionStatus) {
				case KlipDetailActivity.VERIF_ACTION_LOVE:
					activity.toggleLove();
					break;
				case KlipDetailActivity.VERIF_ACTION_COMMENT:
					activity.showCommentInput();
					break;
				}
			}

			// The reset happens even when verification was not confirmed, so a later result cannot
			// replay this action.
			activity.verificationActionStatus = KlipDetailActivity.VERIF_ACTION_NONE;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onFailure(Object e) {
		if (!activity.isFinishing()) {
			activity.verificationActionStatus = KlipDetailActivity.VERIF_ACTION_NONE;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}
}
