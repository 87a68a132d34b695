/*
 * Exercises the settings screen under Robolectric against the StubServer. Each test seeds an
 * account through Accounts, builds SettingsActivity with open(), and taps preference rows through
 * click() the way a user does. It then checks started intents, toasts, dialogs, stored preferences
 * and what the server holds. open() and close() share the controller, activity and fragment
 * fields, and reopening replaces them. The server's state is read back over HTTP with the current
 * access token (serverMe, status) or through StubServer.control.
 */
package com.ellenor.allklips.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.StartActivity;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.api.manager.ProfileEditor;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.gcm.GcmRegistrar;
import com.ellenor.allklips.profile.EditProfileActivity;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Requests;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Toasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static final String EMAIL = "sora@example.com";

    /**
     * Set by open() and replaced on each call; close() drives this controller through the rest of
     * the lifecycle.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() {
        // Runs before every test; tests that call no Accounts method stay signed out.
        StubServer.start();
    }

    @Test
    public void profileRowShowsTheUserAndOpensEditProfile() {
        // An explicit password, so the change-password and sign-in checks know the current one.
        Accounts.signUp("Sora Lee", EMAIL, "secret1");
        open();
        Preference profile = fragment.findPreference("key_profile_info");
        assertEquals("Sora Lee", profile.getTitle());
        assertEquals(EMAIL, profile.getSummary());
        assertNotNull(profile.getIcon());

        click("key_profile_info");
        // The editor is started for a result, so the settings screen can take back what was
        // edited.
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditProfileActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The logout row exists only while signed in; the signed-out test checks that it is
        // missing.
        assertNotNull(fragment.findPreference("key_logout"));
        // The first screen is closed before the edit, so the reopened screen has to load the new
        // profile.
        close();

        // A user with a photo sees it in the row's icon frame. (The editor sends photos only
        // with another field.)
        ProfileEditor editor = AuthManager.getInstance().editProfile();
        editor.profile.displayName = "Sora Lee";
        // The photo is served by the same local server the app talks to.
        editor.profile.photos = new String[] {"http://127.0.0.1:" + ApiServer.defaultPort() + "/img/users/sora/profile.png"};
        Requests.<User>await(editor::edit);
        open();
        // With a photo the row's own icon is cleared, yet the list's icon frame stays visible;
        // that is how the test tells that the photo took the icon's place.
        assertNull(fragment.findPreference("key_profile_info").getIcon());
        assertEquals(View.VISIBLE, fragment.getListView().findViewById(android.R.id.icon_frame).getVisibility());
    }

    @Test
    public void signedOutProfileRowReadsSignInAndOpensStart() {
        open();
        Preference profile = fragment.findPreference("key_profile_info");
        assertEquals(activity.getString(R.string.signin), profile.getTitle());
        // Signed out, the screen has no logout row at all.
        assertNull(fragment.findPreference("key_logout"));

        click("key_profile_info");
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
    }

    @Test
    public void turnedOffNotificationIsSavedWhenScreenCloses() throws IOException {
        Accounts.signUp("Sora Lee", EMAIL, "secret1");
        open();
        click("key_noti_love_klip");
        // The tap flips the default, which is on, to off.
        assertFalse(((CheckBoxPreference) fragment.findPreference("key_noti_love_klip")).isChecked());
        close();

        // The save happens only as the screen closes and may finish later, so the test waits for
        // the key to appear in the settings store.
        StubServer.await(() -> AppUtils.getSharedPreferences("settings").contains("key_noti_love_klip"), 10000);
        assertFalse(AppUtils.getSharedPreferences("settings").getBoolean("key_noti_love_klip", true));
        // An untouched option keeps its true value alongside the changed one.
        assertTrue(AppUtils.getSharedPreferences("settings").getBoolean("key_noti_mention", false));
        // A plain substring match, so it relies on the server writing these three fields in this
        // order without spaces.
        assertTrue(serverMe().contains("\"noti_klip_loved\":false,\"noti_klip_commented\":true,\"noti_mentioned\":true"));
    }

    @Test
    public void unchangedScreenSendsNothing() throws IOException {
        Accounts.signUp("Sora Lee", EMAIL, "secret1");
        // The server's copy of the user before the screen opens; an equal copy afterwards shows
        // that closing changed nothing.
        String before = serverMe();
        open();
        close();
        // Lets any delayed send on the main looper run before comparing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before, serverMe());
    }

    @Test
    public void signOutClearsNotificationsEndsSessionRemovesPushAndCloses() throws IOException {
        String userId = Accounts.signUp("Sora Lee", EMAIL, "secret1").id;
        // With regId preset, register(null) records it for the user, and the wait confirms that
        // the records map the user's id to it.
        GcmRegistrar.regId = "reg-sora";
        GcmRegistrar.register(null);
        StubServer.await(() -> StubServer.control("records").contains("\"" + userId + "\":[\"reg-sora\"]"), 10000);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification.Builder here takes a channel id, so the channel has to exist before
        // posting.
        notifications.createNotificationChannel(new NotificationChannel("test", "test", NotificationManager.IMPORTANCE_DEFAULT));
        notifications.notify(7, new Notification.Builder(RuntimeEnvironment.getApplication(), "test")
                .setSmallIcon(R.drawable.avatar_default).build());
        // The token is kept so the test can prove afterwards that the server no longer accepts it.
        String token = AuthManager.getInstance().getAccessToken();
        open();

        click("key_logout");
        // Sign-out finishes the screen once it completes, so isFinishing marks the end of the
        // flow.
        StubServer.await(activity::isFinishing, 10000);
        assertTrue(Toasts.shown(R.string.msg_signout_successfully));
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(AuthManager.getInstance().isLoggedIn());
        // An empty list for the user shows that the push registration was removed on the server.
        StubServer.await(() -> StubServer.control("records").contains("\"" + userId + "\":[]"), 10000);
        // 401 means the old token was ended on the server, not just forgotten on the device.
        assertEquals(401, status("/api/me", token));
    }

    @Test
    public void confirmEmailSendsRequestThenVerifiedUserSeesItAndRowGoes() {
        Accounts.signUp("Sora Lee", EMAIL, "secret1");
        open();
        // On an unverified account, the first tap sends a verification request and shows the
        // reminder toast.
        click("key_confirm_email");
        assertTrue(Toasts.shown(R.string.email_confirm_reminder, EMAIL));
        assertTrue(StubServer.control("records").contains("\"verifications\":[{"));

        // Marks the email verified on the server, just as the link in the mail would.
        StubServer.control("verify?email=" + EMAIL);
        // Cleared so the check below sees only the toasts from the second tap.
        Toasts.reset();
        click("key_confirm_email");
        // The row disappears once the app learns that the email is verified.
        StubServer.await(() -> fragment.findPreference("key_confirm_email") == null, 10000);
        assertTrue(Toasts.shown(R.string.email_confirm_verified));
    }

    @Test
    public void changePasswordWithRightCurrentPasswordChangesIt() {
        Accounts.signUp("Sora Lee", EMAIL, "secret1");
        open();
        Dialog dialog = openChangePassword();
        changePassword(dialog, "secret1", "newpass1", "newpass1");
        // The dialog closes only after a successful change; on bad input it stays open.
        StubServer.await(() -> !dialog.isShowing(), 10000);
        assertTrue(Toasts.shown(R.string.msg_success_change_password));

        // Device-only sign-out, so the sign-in below has to use the server's stored password.
        AuthManager.getInstance().logout(true);
        // Signing in with the new password proves the server changed it.
        assertEquals(EMAIL, Accounts.signIn(EMAIL, "newpass1").email);
    }

    @Test
    public void changePasswordRefusesBadInputAndSendsResetMail() {
        Accounts.signUp("Sora Lee", EMAIL, "secret1");
        open();
        Dialog dialog = openChangePassword();
        changePassword(dialog, "", "newpass1", "newpass1");
        assertTrue(Toasts.shown(R.string.msg_enter_cur_password));
        // "short" has 5 characters and is refused, while "newpass1" with 8 passes.
        changePassword(dialog, "secret1", "short", "short");
        assertTrue(Toasts.shown(R.string.msg_invalid_password));
        changePassword(dialog, "secret1", "newpass1", "newpass2");
        assertTrue(Toasts.shown(R.string.msg_notmatch_password));
        // None of the three bad inputs closes the dialog, so the same dialog serves the whole
        // test.
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_reset_password).performClick();
        StubServer.await(() -> !dialog.isShowing(), 10000);
        assertTrue(Toasts.shown(R.string.forgot_password_email_reminder, EMAIL));
        // A reset request is recorded for the email and is not yet done.
        assertTrue(StubServer.control("records").contains("\"email\":\"" + EMAIL + "\",\"done\":false"));
        AuthManager.getInstance().logout(true);
        // Sending the reset mail leaves the old password working.
        assertEquals(EMAIL, Accounts.signIn(EMAIL, "secret1").email);
    }

    @Test
    public void linksOpenTheirPagesInTheBrowser() {
        open();
        String[][] links = {
                {"key_app_about", "/about"}, {"key_app_terms", "/terms"},
                {"key_app_privacy", "/privacy"}, {"key_app_copyright", "/copyright"}};
        for (String[] link : links) {
            click(link[0]);
            Intent view = shadowOf(activity).getNextStartedActivity();
            // Only the action and path are compared, so the host the app uses is not pinned.
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getData().getPath());
        }
    }

    @Test
    public void tenQuickTapsOnVersionShowBuildInformation() {
        open();
        // Nine taps 100 ms apart stay one short of the ten needed.
        for (int i = 0; i < 9; i++) {
            click("key_app_version");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull(ShadowDialog.getLatestDialog());
        // After this pause a tenth tap still shows nothing, so the pause starts the count over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click("key_app_version");
        assertNull(ShadowDialog.getLatestDialog());

        // The tap after the pause plus these nine make ten quick taps, which must open the build
        // dialog.
        for (int i = 0; i < 9; i++) {
            click("key_app_version");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message has to start with "release_" to pass.
        assertTrue(((TextView) dialog.findViewById(R.id.txt_message)).getText().toString()
                .startsWith("release_"));
    }

    private void open() {
        // setup() runs create, start and resume.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frg_settings);
        // Runs the work the preferences post on the main looper before the test reads the rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void close() {
        // Finishing first means the activity is already finishing while pause, stop and destroy
        // run, as when the user leaves.
        activity.finish();
        controller.pause().stop().destroy();
    }

    /** Taps the row of the preference, as the user does. */
    private void click(String key) {
        ListView list = fragment.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The adapter also holds other rows, so only Preference items whose key matches count.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                // Runs the work the click posts before the caller checks intents, dialogs or
                // toasts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A row that was removed or never shown cannot be tapped; the test fails here instead.
        throw new AssertionError("no row " + key);
    }

    private Dialog openChangePassword() {
        click("key_change_password");
        // The click above must have opened the dialog synchronously, since this takes the newest
        // alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void changePassword(Dialog dialog, String current, String newPassword, String confirmation) {
        ((EditText) dialog.findViewById(R.id.edt_currunt_pwd)).setText(current);
        ((EditText) dialog.findViewById(R.id.edt_new_pwd)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.edt_confirm_pwd)).setText(confirmation);
        // Only the tap runs the dialog's checks; filling the fields alone sends nothing.
        dialog.findViewById(R.id.btn_change_password).performClick();
    }

    /** The signed-in user as the server holds it. */
    private static String serverMe() throws IOException {
        HttpURLConnection connection = request("/api/me", AuthManager.getInstance().getAccessToken());
        // Fails at once if the token isn't accepted, rather than returning an error body.
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the body; with a non-empty buffer it never returns 0, so
        // this loop reads the whole body.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        // The body is decoded as UTF-8 for the substring and equality checks.
        return body.toString("UTF-8");
    }

    private static int status(String path, String token) throws IOException {
        return request(path, token).getResponseCode();
    }

    /**
     * Nothing is sent until the caller reads the response; the Bearer header carries whatever
     * token it is given.
     */
    private static HttpURLConnection request(String path, String token) throws IOException {
        URL url = new URL("http://127.0.0.1:" + ApiServer.defaultPort() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        return connection;
    }
}
