/*
 * Turns data shared from another app into the starting content of a new klip. initContent reads
 * the send intent: an image stream becomes MediaData, and the shared text becomes the initial
 * text. Text that holds a YouTube id is also put into savedState with hasSavedState set.
 * onRestoreState reads those keys and either fetches the video info, handing the text to
 * VideoFetchCallback, or opens a new klip with no content through startNewKlip. getStartIntent
 * returns the intent built in initContent.
 */
package com.ellenor.allklips.klip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.api.ImageApi;
import com.ellenor.allklips.common.app.LoginGateActivity;
import com.ellenor.allklips.common.data.ImageData;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.util.StringUtils;

/**
 * @brief 다른 앱에서 Send한 데이터를 받아 Klip으로 만든다.
 * 
 */
public class SendActivity extends LoginGateActivity {

	/**
	 * Stays null unless initContent received a non-null intent.
	 */
	private Intent pendingIntent = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void initContent() {
		Intent sendIntent = getIntent();
		if (sendIntent != null) {
			String type = sendIntent.getType();
			String sharedText = sendIntent
					.getStringExtra(Intent.EXTRA_TEXT);
			MediaData mediaData = null;

			// The send intent must carry a MIME type here. Types other than image and text leave
			// both the media and the analytics event unset.
			if (type.startsWith("image/")) {
				Uri imageUri = sendIntent
						.getParcelableExtra(Intent.EXTRA_STREAM);
				// A missing stream URI leaves mediaData null, so only the text is passed on.
				ImageData image = imageUri == null ? null : new ImageData(imageUri);
				mediaData = image == null ? null : MediaData.fromImage(image);
				Analytics.getInstance().trackEvent("klip",
						"sharedFromOtherApps", "image");
			} else if (type.startsWith("text/")) {
				String youtubeVideoId = MediaUtils
						.extractYoutubeId(sharedText);
				// The analytics event is sent only for text without a YouTube id.
				if (!StringUtils.isEmpty(youtubeVideoId)) {
					Bundle recoverState = new Bundle();
					recoverState.putString("text", sharedText);
					recoverState.putString("youtubeVideoId", youtubeVideoId);
					// The text and id are stored under the same keys that onRestoreState reads
					// back.
					hasSavedState = true;
					savedState = recoverState;
				} else {
					Analytics.getInstance().trackEvent("klip",
							"sharedFromOtherApps", "text");
				}
			}

			NewKlipActivity.IntentBuilder builder = new NewKlipActivity.IntentBuilder();
			builder.initialText = sharedText;
			builder.initialMedia = mediaData;
			// This intent is built in every case, including when a YouTube id was found.
			pendingIntent = builder.createIntent(getApplication());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ellenor.allklips.common.app.LoginGateActivity#getStartIntent()
	 */
	@Override
	public final Intent getStartIntent() {
		return pendingIntent;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onRestoreState(Bundle savedState) {
		if (savedState != null) {
			String sharedText = savedState.getString("text");
			String youtubeVideoId = savedState.getString("youtubeVideoId");
			// Both values must be non-empty before video info is fetched. Otherwise startNewKlip
			// runs with null text and null media.
			if (!StringUtils.isEmpty(sharedText)
					&& !StringUtils.isEmpty(youtubeVideoId)) {
				showProgress(R.string.msg_retrieving_yt_videoinfo);
				ImageApi imageApi = ApiClient.getService(ImageApi.class);
				imageApi.loadYoutubeVideo(youtubeVideoId,
						new VideoFetchCallback(this, sharedText));
				// Returning here keeps startNewKlip below from running while the fetch is pending.
				return;
			}
		}

		startNewKlip(null, null);
	}

	final void startNewKlip(String text, MediaData mediaData) {
		NewKlipActivity.IntentBuilder builder = new NewKlipActivity.IntentBuilder();
		builder.initialText = text;
		builder.initialMedia = mediaData;
		Intent intent = builder.createIntent(getApplication());

		// When the activity is already finishing, the built intent is dropped.
		if (!isFinishing()) {
			super.startIntentOrFinish(intent);
		}
	}
}
