/*
 * Shows a Twitter authorization page in a WebView and watches every navigation for
 * TwitterLoginHandler.CALLBACK_URL. When that URL appears, its oauth_token and oauth_verifier
 * query values are returned with RESULT_OK and the activity finishes; other URLs keep loading in
 * the same view.
 */
package com.ellenor.allklips.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;

public class TwitterAuthActivity extends FragmentActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_webview);

		String url;
		// On recreation the last page shown is resumed rather than the starting URL, since
		// onSaveInstanceState stores the WebView's current address under the same key.
		if (savedInstanceState == null) {
			url = getIntent().getStringExtra("url");
		} else {
			url = savedInstanceState.getString("url");
		}

		webView = findViewById(R.id.webview);
		webView.setWebViewClient(new TwitterWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.getInstance().startTracking(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", webView.getUrl());
	}

	final class TwitterWebViewClient extends WebViewClient {

		@Override
		public final void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			handleCallbackUrl(url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps every link inside this WebView; non-callback URLs are loaded
			// here by hand.
			if (!handleCallbackUrl(url)) {
				view.loadUrl(url);
			}
			return true;
		}

		/**
		 * Both hooks may see the same callback URL; once finish has been called isFinishing is
		 * true, so the result is set only once. Absent query parameters arrive as null extras.
		 */
		private boolean handleCallbackUrl(String url) {
			if (url.startsWith(TwitterLoginHandler.CALLBACK_URL)) {
				Uri uri = Uri.parse(url);
				String oauth_token = uri.getQueryParameter("oauth_token");
				String oauth_verifier = uri.getQueryParameter("oauth_verifier");
				if (!isFinishing()) {
					Intent intent = new Intent();
					intent.putExtra("oauth_token", oauth_token);
					intent.putExtra("oauth_verifier", oauth_verifier);
					setResult(RESULT_OK, intent);
					finish();
					return true;
				}
			}
			return false;
		}
	}
}
