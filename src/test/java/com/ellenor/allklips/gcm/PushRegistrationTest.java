/*
 * Checks the device's push registration by reading StubServer's "records" JSON, whose "platforms"
 * object maps user ids to the push ids held for them. With Play Services installed, opening
 * MainActivity registers the signed-in user, and the logout preference removes that registration.
 * A user who signs in next is then registered in turn. Without Play Services, MainActivity shows
 * the Play Services error dialog and registers nothing.
 */
package com.ellenor.allklips.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.ellenor.allklips.MainActivity;
import com.ellenor.allklips.R;
import com.ellenor.allklips.auth.GooglePlayServicesErrorDialogFragment;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.settings.SettingsActivity;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.PlayServices;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Views;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's push registration on the stand-in server, as the main screen starts it and the
 * sign-out in the settings ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private static final String ALICE = "alice@example.com";
    private static final String BOB = "bob@example.com";

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void signedInUserIsRegisteredUntilSignOut() {
        // Must come before MainActivity starts; the second test leaves it out on purpose.
        PlayServices.install();
        Accounts.signUp("Alice", ALICE);
        String alice = AuthManager.getInstance().getUserId();

        // Opening the main screen is what starts the registration.
        Robolectric.buildActivity(MainActivity.class).setup();

        StubServer.await(() -> pushIds(alice).size() == 1, 10000);
        // The registered id begins with the app's package name followed by a colon.
        assertTrue(pushIds(alice).get(0).getAsString().startsWith("com.ellenor.allklips:"));
        signOut();
        // After sign-out, Alice's entry on the server is emptied.
        StubServer.await(() -> pushIds(alice).size() == 0, 10000);

        // The next user to sign in on the device is registered in turn.
        Accounts.signUp("Bob", BOB);
        String bob = AuthManager.getInstance().getUserId();
        // A fresh main screen is needed for Bob, since registration starts when the main screen
        // opens.
        Robolectric.buildActivity(MainActivity.class).setup();
        StubServer.await(() -> pushIds(bob).size() == 1, 10000);
    }

    @Test
    public void missingPlayServicesShowTheirDialogInstead() {
        Accounts.signUp("Alice", ALICE);
        String alice = AuthManager.getInstance().getUserId();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The dialog is found under the fragment tag "playServicesError".
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("playServicesError");
        assertTrue(dialog instanceof GooglePlayServicesErrorDialogFragment);
        assertTrue(dialog.getDialog().isShowing());
        // Gives any request already under way a chance to reach the server before asserting that
        // nothing was registered.
        StubServer.await(() -> true, 0);
        assertEquals(0, pushIds(alice).size());
    }

    /** Signs out the way the settings screen does. */
    private static void signOut() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Views.clickPreference((PreferenceFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.frg_settings), "key_logout");
        // Returns only once AuthManager reports nobody signed in.
        StubServer.await(() -> !AuthManager.getInstance().isLoggedIn(), 10000);
    }

    /** The push ids the server holds for the user. */
    private static JsonArray pushIds(String userId) {
        JsonObject platforms = new JsonParser().parse(StubServer.control("records"))
                .getAsJsonObject().getAsJsonObject("platforms");
        // A user with no entry counts as zero push ids, so a missing entry and an emptied one read
        // the same.
        return platforms.has(userId) ? platforms.getAsJsonArray(userId) : new JsonArray();
    }
}
