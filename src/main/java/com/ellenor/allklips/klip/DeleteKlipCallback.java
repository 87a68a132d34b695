/*
 * Handles the result of deleting a klip from KlipDetailActivity. On success, if the activity is
 * still live, it marks the activity deleted, posts a KlipKind event with -1 and finishes the
 * activity. On failure it tracks the exception and lets the activity handle the failed delete.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.holder.KlipKind;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.Logger;

final class DeleteKlipCallback implements ListCallback {

	private final KlipDetailActivity activity;

	DeleteKlipCallback(KlipDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onSuccess(Object result) {
		Klip resultObj = (Klip) result;

		if (!activity.isFinishing()) {
			KlipDetailActivity.markDeleted(activity);
			// The klip posted is the one returned by the request, not activity.klip.
			AllKlipsApp.getBus().post(new KlipKind(resultObj, (byte) -1));
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onFailure(Object e) {
		Exception exception = (Exception) e;
		// The exception is tracked even when the activity is finishing. Only the UI handling below
		// is skipped.
		Logger.trackException( exception);
		if (!activity.isFinishing()) {
			KlipDetailActivity.onDeleteFailed(activity);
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
