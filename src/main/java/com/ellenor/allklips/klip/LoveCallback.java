/*
 * Applies the result of a love request to the klip shown in KlipDetailActivity. Success adds one
 * to the love count and marks the klip loved by the user, and failure shows an error toast. Both
 * outcomes refresh the love button.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.ToastBuilder;

final class LoveCallback implements ListCallback {

	private final KlipDetailActivity activity;

	LoveCallback(KlipDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onSuccess(Object result) {
		++activity.klip.loveCount;
		activity.klip.isLovedByMe = true;
		activity.updateLoveButton();
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onFailure(Object e) {
		ToastBuilder.showShortMessageRes(R.string.err_love);
		// The button is redrawn from the unchanged klip state, so it shows the state from before
		// the request.
		activity.updateLoveButton();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}

}
