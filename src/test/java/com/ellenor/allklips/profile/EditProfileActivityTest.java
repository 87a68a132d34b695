/*
 * Tests the profile edit screen reached from settings, checking each edit against both the
 * preference summaries and the user record that the server returns. setUp signs Alice up, opens
 * settings, clicks the profile row and builds EditProfileActivity from the intent that settings
 * started. That intent is kept so the edit screen's result can be handed back to settings. Edits
 * go through type and confirmDialog, which press the positive button of the latest dialog. The
 * tests then wait until AuthManager's user shows the change before reading the saved record with
 * saved.
 */
package com.ellenor.allklips.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.UserRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.Gender;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.widget.ButtonPreference;
import com.ellenor.allklips.settings.SettingsActivity;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Requests;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Toasts;
import com.ellenor.allklips.testing.Views;
import com.github.machinarius.preferencefragment.PreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

/**
 * Editing one's own profile, opened from the settings, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    private static final String ALICE = "alice@example.com";

    private SettingsActivity settings;
    private PreferenceFragment settingsFragment;
    private Intent editIntent;
    private EditProfileActivity activity;
    private EditProfileFragment fragment;

    @Before
    public void setUp() {
        StubServer.start();
        // Alice is signed up but never verified, which the e-mail row test needs so that it starts
        // out unverified.
        Accounts.signUp("Alice", ALICE, "secret123");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settingsFragment = (PreferenceFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.frg_settings);
        Views.clickPreference(settingsFragment, "key_profile_info");
        // Kept so that the edit screen's result can later be delivered to settings against this
        // same intent.
        editIntent = shadowOf(settings).getNextStartedActivity();
        activity = Robolectric.buildActivity(EditProfileActivity.class, editIntent).setup().get();
        fragment = (EditProfileFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("EditProfileFragment");
    }

    @Test
    public void editsAreSavedShownAndReturnedToSettings() {
        type("key_display_name", "Alicia");
        Views.clickPreference(fragment, "key_birthdate");
        // The date is set on the DatePicker found inside the latest dialog and then confirmed like
        // a text row.
        Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class)
                .updateDate(1990, Calendar.MAY, 17);
        confirmDialog();
        Views.clickPreference(fragment, "key_gender");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        type("key_salutation", "Hello there");

        // Waits on the salutation, the last edit sent, before reading the saved user.
        StubServer.await(() -> "Hello there".equals(AuthManager.getInstance().user.salutation), 10000);
        User saved = saved();
        assertEquals("Alicia", saved.displayName);
        assertEquals(Gender.FEMALE, saved.gender);
        Calendar birthdate = Calendar.getInstance();
        birthdate.setTime(saved.birthdate);
        assertEquals(1990, birthdate.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, birthdate.get(Calendar.MONTH));
        assertEquals("Alicia", summary("key_display_name"));
        assertEquals(activity.getString(R.string.female), summary("key_gender"));
        assertEquals("Hello there", summary("key_salutation"));

        // Finishing sets the result: OK, with the edited user under the user extra.
        activity.finish();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Alicia", ((User) shadow.getResultIntent().getParcelableExtra("user")).displayName);
        // Once the result reaches settings, the profile row's title shows the new name.
        shadowOf(settings).receiveResult(editIntent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("Alicia", settingsFragment.findPreference("key_profile_info").getTitle().toString());
    }

    @Test
    public void refusedChangeIsRolledBackWithItsMessage() {
        // The refused change goes back to the name saved before it.
        type("key_display_name", "Alicia");
        // The first name must be saved before the refused edit, so the rollback has a saved value
        // to return to.
        StubServer.await(() -> "Alicia".equals(AuthManager.getInstance().user.displayName), 10000);
        // An empty name is expected to be refused by the server.
        type("key_display_name", "");

        assertTrue(Toasts.shown(R.string.err_edt_profile));
        assertEquals("Alicia", summary("key_display_name"));
        // The fragment's own copy of the user is rolled back too, along with the summary and the
        // server's record.
        assertEquals("Alicia", fragment.user.displayName);
        assertEquals("Alicia", saved().displayName);
    }

    @Test
    public void newPhotoIsCroppedUploadedAndBecomesTheAvatar() throws IOException {
        Views.clickPreference(fragment, "key_photo");
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked image is only a URI; the screen next starts a crop, and the test fills that
        // crop's output file.
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Intent crop = shadow.getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes an 8 by 8 PNG to the crop's output path, as a crop app would.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop's result names the same output URI.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        // The avatar becomes an uploaded URL, so the wait ends on the http prefix.
        StubServer.await(() -> AuthManager.getInstance().user.photos[0].startsWith("http"), 10000);
        String uploaded = AuthManager.getInstance().user.photos[0];
        assertTrue(uploaded, uploaded.startsWith("http://127.0.0.1"));
        assertEquals(uploaded, saved().photos[0]);
    }

    @Test
    public void verifyEmailRowSendsRequestUntilVerified() {
        ButtonPreference email = (ButtonPreference) fragment.findPreference("key_email");
        assertEquals(activity.getString(R.string.email_unverified), email.getTitle().toString());
        assertTrue(email.enabled);

        clickButton();
        assertTrue(Toasts.shown(R.string.email_confirm_reminder, ALICE));
        // The server's records must hold at least one verification request.
        assertTrue(StubServer.control("records").contains("\"verifications\":[{"));

        // Marks the address verified on the server; the next press of the button finds this out.
        StubServer.control("verify?email=alice%40example.com");
        clickButton();
        // The row turns off its enabled flag once the server reports the address as verified; its
        // title then becomes the plain e-mail label and its button is disabled.
        StubServer.await(() -> !email.enabled, 10000);
        assertEquals(activity.getString(R.string.email), email.getTitle().toString());
        assertFalse(emailButton().isEnabled());
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /** The signed-in user as the server holds it. */
    private static User saved() {
        String id = AuthManager.getInstance().getUserId();
        // Fetches a fresh copy from the server rather than using AuthManager's user.
        return Requests.await(callback -> ApiClient.getService(UserRepository.class).getUser(id, callback));
    }

    private String summary(String key) {
        CharSequence summary = fragment.findPreference(key).getSummary();
        // Null when the row has no summary.
        return summary == null ? null : summary.toString();
    }

    /** Types text into a text row's dialog and confirms it. */
    private void type(String key, String text) {
        Views.clickPreference(fragment, key);
        ((android.preference.EditTextPreference) fragment.findPreference(key)).getEditText().setText(text);
        confirmDialog();
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The condition holds at once and the limit is zero, so no state is waited for; the call
        // relies on what StubServer.await does besides checking its condition.
        StubServer.await(() -> true, 0);
    }

    /** The button of the e-mail row, the last one, as the list shows it scrolled to the end. */
    private Button emailButton() {
        ListView list = fragment.getListView();
        // Scrolling by the list's height brings the last row, the e-mail row, into view so that
        // its button is laid out.
        list.scrollListBy(list.getHeight());
        // Idling the main looper for 100 ms lets the scroll settle before the button is searched
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return Views.find(fragment.getListView(), Button.class);
    }

    /** Presses the button of the e-mail row. */
    private void clickButton() {
        // The button is looked up again after a fresh scroll on every press.
        emailButton().performClick();
    }

}
