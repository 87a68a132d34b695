/*
 * Shows a klip translation in KlipDetailActivity and keeps it on the klip. Success hides the
 * translate button and its progress, shows the translated panel with the text and appends the
 * Translation to klip.translations. Failure logs the error, restores the button and shows a toast.
 */
package com.ellenor.allklips.klip;

import android.view.View;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.klip.Translation;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

import java.util.ArrayList;

final class TranslateCallback implements ListCallback {

	private final KlipDetailActivity activity;

	TranslateCallback(KlipDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onSuccess(Object value) {
		Translation result = (Translation) value;

		if (!activity.isFinishing()) {
			activity.translateButton.setVisibility(View.GONE);
			activity.translateProgress.setVisibility(View.GONE);
			activity.translatedPanel.setVisibility(View.VISIBLE);
			activity.translatedTextView.setText(result.text);

			// Arrays have a fixed size, so the stored translations are copied into a list, the new
			// one is appended and the list is turned back into an array. For example, two stored
			// translations become an array of three. A null array starts from an empty list.
			ArrayList<Translation> translations;
			if (activity.klip.translations == null) {
				translations = new ArrayList<Translation>();
			} else {
				translations = ArrayUtils.newArrayList(activity.klip.translations);
			}
			translations.add(result);
			activity.klip.translations = translations.toArray(new Translation[translations.size()]);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onFailure(Object e) {
		// Unlike onSuccess, this runs whether or not the activity is finishing.
		Logger.logErrorAndTrack("failed to translate", (Exception) e);
		// The button comes back so the user can retry.
		activity.translateButton.setVisibility(View.VISIBLE);
		activity.translateProgress.setVisibility(View.GONE);
		ToastBuilder.showShortMessageRes(R.string.err_translate);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}
}
