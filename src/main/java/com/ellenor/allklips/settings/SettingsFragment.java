/*
 * Shows the settings preference screen: profile row, sign-out, email confirmation, notification
 * checkboxes and app links. onCreate wires click handling, and onResume and onActivityResult push
 * a user into bindUser, which redraws the user-dependent items. Clicks are dispatched by
 * preference key. When the fragment is destroyed while logged in, the checkbox states are sent to
 * the server through SettingsEditor, and SettingsSaveCallback caches them locally.
 */
package com.ellenor.allklips.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v4.app.FragmentActivity;
import com.github.machinarius.preferencefragment.PreferenceFragment;

import com.ellenor.allklips.R;
import com.ellenor.allklips.StartActivity;
import com.ellenor.allklips.common.app.TapCounter;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.api.manager.SettingsEditor;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.widget.AKIconPreference;
import com.ellenor.allklips.gcm.NotificationHelper;
import com.ellenor.allklips.profile.EditProfileActivity;

public class SettingsFragment extends PreferenceFragment implements
		Preference.OnPreferenceClickListener {

	private AKIconPreference	 profileInfoPreference;
	private CheckBoxPreference	 loveKlipPreference;
	private CheckBoxPreference	 commentKlipPreference;
	private CheckBoxPreference	 mentionPreference;
	private Preference			 logoutPreference;
	private Preference			 confirmEmailPreference;
	/**
	 * Last user passed to bindUser, or null when signed out; package-visible so the callbacks here
	 * can read and reset it.
	 */
	User				 user;
	/** False until the first bindUser, which always applies, even for no user. */
	private boolean		 bound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so user and bound survive rotation.
		setRetainInstance(true);
		addPreferencesFromResource(R.xml.settings);

		// The casts require settings.xml to declare these keys with these types; a missing key
		// makes the listener calls throw.
		profileInfoPreference = (AKIconPreference) findPreference("key_profile_info");
		profileInfoPreference.setOnPreferenceClickListener(this);

		confirmEmailPreference = findPreference("key_confirm_email");
		confirmEmailPreference.setOnPreferenceClickListener(this);

		logoutPreference = findPreference("key_logout");
		logoutPreference.setOnPreferenceClickListener(this);

		loveKlipPreference = (CheckBoxPreference) findPreference("key_noti_love_klip");
		commentKlipPreference = (CheckBoxPreference) findPreference("key_noti_comment_klip");
		mentionPreference = (CheckBoxPreference) findPreference("key_noti_mention");

		Preference preference = findPreference("key_app_about");
		preference.setOnPreferenceClickListener(this);

		preference = findPreference("key_app_terms");
		preference.setOnPreferenceClickListener(this);

		preference = findPreference("key_app_privacy");
		preference.setOnPreferenceClickListener(this);

		preference = findPreference("key_app_copyright");
		preference.setOnPreferenceClickListener(this);

		// The version item gets the throttled listener below instead of this fragment.
		preference = findPreference("key_app_version");
		preference.setSummary("1.2");
		preference.setEnabled(true);

		// Repeated taps on the version item trigger a hidden action
		TapCounter.Limits params = new TapCounter.Limits();
		final FragmentActivity context = getActivity();
		// The TapCounter below needs the activity, so creating the fragment while detached
		// fails immediately.
		if (context == null) {
			throw new NullPointerException("null context");
		}
		// Non-positive fields fall back to defaults: burstMillis to 3000, gapMillis to 500 and count to 10.
		// ThrottledClickListener compares the first two against elapsed milliseconds.
		long from = params.burstMillis > 0 ? params.burstMillis : 3000;
		long to = params.gapMillis > 0 ? params.gapMillis : 500;
		int count = params.count > 0 ? params.count : 10;
		// With default limits this is TapCounter(context, 3000, 500, 10).
		TapCounter reqParams = new TapCounter(context, from, to, count);
		ThrottledClickListener listener = new ThrottledClickListener(reqParams);
		preference.setOnPreferenceClickListener(listener);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on every resume picks up sign-in or profile changes made elsewhere; unchanged
		// users return early.
		bindUser(AuthManager.getInstance().user);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Signed-out sessions save nothing; the checkbox values are read before the request is
		// built.
		if (AuthManager.getInstance().isLoggedIn()) {
			// Save the notification settings
			final boolean notifyKlipLoved = loveKlipPreference.isChecked();
			final boolean notifyKlipCommented = commentKlipPreference
					.isChecked();
			final boolean notifyMentioned = mentionPreference.isChecked();

			if (!AuthManager.getInstance().isLoggedIn())
				throw new IllegalStateException("Not logged in");
			final SettingsEditor editor = new SettingsEditor();
			editor.initSettings();
			editor.settings.notifyKlipLoved = notifyKlipLoved;
			editor.initSettings();
			editor.settings.notifyKlipCommented = notifyKlipCommented;
			editor.initSettings();
			editor.settings.notifyMentioned = notifyMentioned;
			// The server reply goes to SettingsSaveCallback, which caches the saved values in
			// shared preferences.
			editor.edit(new SettingsSaveCallback(this));
		}
	}

	final void bindUser(User user) {
		// A resume with the same user skips all work; the bound flag makes sure the first call
		// still draws the screen.
		if (bound && ObjectUtils.equalsNullSafe(this.user, user)) {
			// User info has not changed.
			return;
		}
		bound = true;
		this.user = user;
		final PreferenceCategory category = (PreferenceCategory) findPreference("key_category_profile");

		if (user != null) {
			// Update UI for authenticated user
			profileInfoPreference.setTitle(user.displayName);
			// A null email leaves whatever summary was shown before.
			if (user.email != null) {
				profileInfoPreference.setSummary(user.email);
			}
			// Show profile photo if there is any
			if (!ArrayUtils.isEmpty(user.photos)) {
				// Only the first photo is used.
				profileInfoPreference.setIconUrl(user.photos[0]);
			} else {
				profileInfoPreference.setIcon(R.drawable.avatar_default);
			}

			// Show 'Sign out' button
			if (category.findPreference("key_logout") == null) {
				category.addPreference(logoutPreference);
			}

			// Bind user settings values
			if (user.settings != null) {
				loveKlipPreference.setChecked(user.settings.notifyKlipLoved);
				commentKlipPreference
						.setChecked(user.settings.notifyKlipCommented);
				mentionPreference.setChecked(user.settings.notifyMentioned);
			} else {
				// A user without settings shows all three notifications as on.
				loveKlipPreference.setChecked(true);
				commentKlipPreference.setChecked(true);
				mentionPreference.setChecked(true);
			}

			// Hide the email confirmation item if the user is already
			// verified
			if (user.isVerified()) {
				category.removePreference(confirmEmailPreference);
			}

		} else {
			// Update UI for unauthenticated user
			profileInfoPreference.setTitle(R.string.signin);
			// Signed out: title becomes Sign in, with an empty summary and no icon URL.
			profileInfoPreference.setSummary("");
			profileInfoPreference.setIconUrl(null);

			// Hide 'Sign out' button
			Preference logout = category.findPreference("key_logout");
			if (logout != null) {
				category.removePreference(logout);
			}
		}

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final String key = preference.getKey();

		if ("key_logout".equals(key)) {
			// Sign-out the user
			NotificationHelper.clearAll();
			AuthManager.getInstance().logout(false);
		} else if ("key_profile_info".equals(key)) {

			if (user != null) {
				// Go to profile screen if an authenticated user
				ActivityNavigator.startForResult(this,
						EditProfileActivity.createIntent(getActivity(), user),
						30);
			} else {
				// Else, show 'Sign-in' screen
				ActivityNavigator.startActivity(this,
						StartActivity.createIntent(getActivity()));
			}
		} else if ("key_app_about".equals(key)) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.url_about)));
			ActivityNavigator.startActivity(this, intent);
		} else if ("key_app_terms".equals(key)) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.url_terms)));
			ActivityNavigator.startActivity(this, intent);
		} else if ("key_app_privacy".equals(key)) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.url_privacy)));
			ActivityNavigator.startActivity(this, intent);
		} else if ("key_app_copyright".equals(key)) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.url_copyright)));
			ActivityNavigator.startActivity(this, intent);
		} else if ("key_confirm_email".equals(key)) {
			AuthManager.getInstance().verifyEmail(new VerificationCallback(this));
		}

		// Returning false leaves the click unclaimed, so the preference's default handling still
		// runs.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 30) {
			// Check if user's info has been changed in the EditProfileActivity
			if (data != null) {
				// A missing extra yields null, which bindUser draws as signed out; a null intent
				// leaves the screen as it is.
				final User user = data.getParcelableExtra("user");
				bindUser(user);
			}
		}
	}

}
