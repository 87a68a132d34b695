/*
 * Receives the result of loading a klip's comments for a KlipDetailActivity and applies it to that
 * activity. On success it replaces the klip's comments and count, refreshes mention suggestions
 * and refills the comment adapter. On an HTTP 404 failure it treats the klip as gone: it marks the
 * activity deleted, posts a KlipKind event with -1 and finishes it. Any other failure shows an
 * error and offers a retry. Activity state is left alone while the activity is finishing.
 */
package com.ellenor.allklips.klip;

import android.widget.ListView;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.ApiErrors;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.holder.KlipKind;
import com.ellenor.allklips.common.model.klip.Comment;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.util.ViewUtils;

import java.net.HttpURLConnection;

final class CommentsLoadCallback implements ListCallback {

	private final KlipDetailActivity activity;

	CommentsLoadCallback(KlipDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onSuccess(Object result) {
		Klip newKlip = (Klip) result;
		// A klip without comments may come without the array; it counts as empty.
		if (newKlip.comments == null) {
			newKlip.comments = new Comment[0];
		}

		// The adapter must exist because the list is refilled through it. Without it the klip's
		// comments and count are not updated either.
		if (!activity.isFinishing() && activity.commentAdapter != null) {
			activity.klip.comments = newKlip.comments;
			activity.klip.commentCount = activity.klip.comments.length;
			activity.updateMentionSuggestions();

			KlipDetailActivity.addRequiredField(activity, "comments");
			// Notifications are switched off before the clear and the bulk add, so those steps do
			// not each signal a change to the list.
			activity.commentAdapter.setNotifyOnChange(false);
			activity.commentAdapter.clear();

			ViewUtils.addAllArray(activity.commentAdapter,
					newKlip.comments);

			activity.updateCommentCount();
			// In normal transcript mode the list scrolls to the newest entry on a data change only
			// when the last item is already in view.
			activity.commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onFailure(Object e) {
		Exception exception = (Exception) e;
		if (!activity.isFinishing()) {
			Logger.logErrorAndTrack("Failed to load comments", exception);
			// Only a 404 status means the klip no longer exists. Every other error keeps the
			// activity open and shows the comment retry.
			if (ApiErrors.getStatusCode(exception) == HttpURLConnection.HTTP_NOT_FOUND) {
				// no such klips
				ToastBuilder
						.showShortMessageRes(R.string.err_klip_not_exist);
				KlipDetailActivity.markDeleted(activity);
				// The byte -1 is the same value DeleteKlipCallback posts after a successful
				// delete.
				AllKlipsApp.getBus().post(new KlipKind(activity.klip, (byte) -1));

				if (!activity.isFinishing()) {
					activity.finish();
				}
			} else {
				ToastBuilder
						.showShortMessageRes(R.string.err_load_comments);

				KlipDetailActivity.showCommentRetry(activity);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCancel() {
		// Cancellation is handed to CancelUtil with this callback, and no activity state changes.
		CancelUtil.cancel(this);
	}

}
