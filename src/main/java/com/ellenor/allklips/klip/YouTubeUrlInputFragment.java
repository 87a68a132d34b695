package com.ellenor.allklips.klip;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.ImageApi;
import com.ellenor.allklips.common.app.ListenableDialogFragment;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.util.AsyncLoader;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ViewUtils;

import java.util.Map;

/**
 * Dialog that takes a video URL, resolves it to a YouTube id and fetches the video info. Clicks on
 * the positive button do not dismiss it by themselves.
 */
public class YouTubeUrlInputFragment extends ListenableDialogFragment {

	/**
	 * Returns null for a null map. Otherwise it returns the videoData entry as a VideoData.
	 */
	public static VideoData extractVideoData(Map<String, ?> data) {
		return data == null ? null : ObjectUtils.cast(data.get("videoData"),
				VideoData.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.frg_klip_yt_url_input, null);
		ViewUtils.setOnClick(contentView, R.id.btn_clear,
				YouTubeUrlClickListener.create(this));
		// One handler serves as the listener for both buttons and as the show listener.
		DialogActionHandler handler = new DialogActionHandler();

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.select_yt_video).setView(contentView)
				.setPositiveButton(R.string.done, handler)
				.setNegativeButton(R.string.cancel, handler).create();
		// onShow needs the dialog to be showing before it can reach the positive button, so the
		// button's View listener is attached from there.
		dialog.setOnShowListener(handler);
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
		EditText urlEdit = findUrlEdit();
		if (urlEdit != null) {
			urlEdit.requestFocus();

			// The field is filled only when it is empty after trimming, so text the user typed
			// survives a resume.
			if (StringUtils.isEmpty(urlEdit.getText().toString().trim())) {
				// 입력 내용이 없으면, clipboard에 있는 내용을 넣어준다.
				String pasted = getClipping();

				if (!StringUtils.isEmpty(pasted)) {
					// http로 시작하느 내용인지 확인
					if (!isHttpUrl(pasted)) {
						// A clip without an http or https prefix leaves the field empty.
						return;
					}

					urlEdit.setText(pasted);
					// Selecting all lets the user type over the pasted text.
					urlEdit.selectAll();
				}
			}
		}
	}

	final EditText findUrlEdit() {
		// Returns null until the dialog exists, so every caller checks for null.
		return ViewUtils.findViewById3(getDialog(),
				R.id.edt_url);
	}

	private String getClipping() {
		CharSequence clipboardText;
		ClipboardManager clipboard = (ClipboardManager) AllKlipsApp
				.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		// Below API 11 only the text clipboard exists. On later versions the same service object
		// is cast to the content ClipboardManager, which extends the text one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			clipboardText = clipboard.getText();
		} else {
			android.content.ClipboardManager nClipboard = (android.content.ClipboardManager) clipboard;
			ClipData clip = nClipboard.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				// Only the first clip item is used, converted to text whatever its kind.
				clipboardText = clip.getItemAt(0).coerceToText(
						AllKlipsApp.getInstance());
			} else {
				clipboardText = null;
			}
		}

		return ObjectUtils.toStringOrNull(clipboardText);
	}

	static boolean isHttpUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	final boolean isDialogShowing() {
		// This is true once the fragment is attached and the dialog has been created, whether or
		// not the dialog is in view.
		return isAdded() && getDialog() != null;
	}

	private final class DialogActionHandler implements DialogInterface.OnClickListener,
			DialogInterface.OnShowListener, View.OnClickListener {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public final void onShow(DialogInterface dialog) {
			// Sets this handler as the View click listener of the positive button. The show
			// listener is then removed, so this setup runs once.
			if (dialog instanceof AlertDialog) {
				AlertDialog alertDialog = (AlertDialog) dialog;
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
				alertDialog.setOnShowListener(null);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// Only Cancel is handled here. After onShow, Done clicks go to onClick(View) through
			// the button's own listener.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				dispatchResult();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final void onClick(View v) {
			YouTubeUrlInputFragment fragment = YouTubeUrlInputFragment.this;
			TextView urlEdit = fragment.findUrlEdit();
			String urlStr = null;
			if (urlEdit != null) {
				urlStr = urlEdit.getText().toString().trim();
				// An empty field gets an error message, and nothing is loaded.
				if (StringUtils.isEmpty(urlStr)) {
					urlEdit.setError(fragment
							.getString(R.string.err_invalid_yt_url));
					urlStr = null;
				} else {
					if (!isHttpUrl(urlStr)) {
						urlStr = "http://" + urlStr;
						urlEdit.setText(urlStr);
					}
				}
			}

			if (urlStr != null) {
				// Loading disables Done and adds a progress view. showUrlError calls
				// setLoading(false) to undo this.
				fragment.setLoading(true);
				// youtube 비디오 id정도 처리
				String videoId = MediaUtils.extractYoutubeId(urlStr);
				if (!StringUtils.isEmpty(videoId)) {
					fragment.fetchVideoInfo(videoId);
				} else {
					// With no id in the URL itself, the URL is loaded and the result goes to
					// UrlFollowCallback along with the URL.
					AsyncLoader.load(urlStr,
							new UrlFollowCallback(fragment, urlStr));
				}
			}
		}
	}

	/**
	 * Marks the field invalid and ends the loading state, which re-enables Done.
	 */
	final void showUrlError() {
		TextView urlEdit = findUrlEdit();
		if (urlEdit != null) {
			urlEdit.setError(AllKlipsApp.getInstance().getString(
					R.string.err_invalid_yt_url));
		}
		setLoading(false);
	}

	final void fetchVideoInfo(String videoId) {
		ImageApi imageApi = ApiClient.getService(ImageApi.class);
		imageApi.loadYoutubeVideo(videoId, new FetchVideoInfoCallback(this));
	}

	final void setLoading(boolean loading) {
		// The cast holds because onCreateDialog always returns an AlertDialog.
		AlertDialog alertDialog = (AlertDialog) getDialog();
		if (alertDialog != null) {
			View container = ViewUtils.findViewById3(alertDialog,
					R.id.pnl_input_video_url);
			Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (container != null && okButton != null) {
				if (loading) {
					okButton.setEnabled(false);
					// The progress view gets the id pnl_progress so that detachView can find it
					// and remove it when loading ends.
					View progressView = ViewUtils.inflateInto(container,
							R.layout.pnl_modal_progress_medium);
					if (progressView != null) {
						progressView.setId(R.id.pnl_progress);
					}
				} else {
					okButton.setEnabled(true);
					ViewUtils.detachView(container, R.id.pnl_progress);
				}
			}
		}
	}

	// Empties the URL field and clears its error.
	static void clearUrl(YouTubeUrlInputFragment fragment) {
		// The error is cleared along with the text so that an old message does not stay on an
		// empty field.
		EditText urlEdit = fragment.findUrlEdit();
		if (urlEdit != null) {
			urlEdit.setText("");
			urlEdit.setError(null);
		}
	}
}
