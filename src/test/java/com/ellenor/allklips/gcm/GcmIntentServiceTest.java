/*
 * Feeds hand-built GCM RECEIVE intents through the app's receiver and GcmIntentService, then reads
 * the notifications that NotificationManager's shadow holds. The push helper builds the payload as
 * JSON strings in the extras: "v" for the verb, "o" for postId, authorId and mentionedUserIds, and
 * "s" for the sender. It also sets a collapse key made of the klip id plus the verb. The deliver
 * helper broadcasts the push, checks that GcmIntentService was the service started, and runs it
 * synchronously. The tests cover grouping per klip and action, the swipe and tap intents a
 * notification carries, sign-out, the mention switch in settings, and pushes that are dropped.
 */
package com.ellenor.allklips.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.app.ViewDetailActivity;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.klip.KlipDetailActivity;
import com.ellenor.allklips.settings.SettingsActivity;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Klips;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Views;
import com.github.machinarius.preferencefragment.PreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Pushes as Google Cloud Messaging delivers them to the app's receiver, and the notifications they
 * become. Alice is signed in on the device and wrote the klip.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    /**
     * Alice's e-mail address, used to sign her up in setUp.
     */
    private static final String ALICE = "alice@example.com";

    private Application app;
    /**
     * Alice's user id, passed as authorId so a push counts as being about her own klip.
     */
    private String alice;
    private Klip klip;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Notifications an earlier test showed are kept in memory.
        NotificationHelper.clearAll();
        Accounts.signUp("Alice", ALICE);
        alice = AuthManager.getInstance().getUserId();
        // Posted by Alice, so its id goes into every push payload and every collapse key.
        klip = Klips.post("my klip");
    }

    // ---------------------------------------------------------------------------------------
    // The jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void pushesShowOneNotificationPerKlipAndAction() {
        // Alice is the author and Bob the sender, so one notification is shown for this klip's
        // loves.
        push("loved", alice, "u-bob", "Bob");
        assertEquals(1, notifications().size());
        shown("Bob loved your klip");

        // Senders so far are Bob, Carol, Carol and Dave, three different people; the text names
        // the newest, Dave, and counts the 2 others, so the repeated Carol is not counted twice.
        push("loved", alice, "u-carol", "Carol");
        push("loved", alice, "u-carol", "Carol");
        push("loved", alice, "u-dave", "Dave");
        push("commented", alice, "u-bob", "Bob");

        // Loves and comments on the same klip stay two notifications, one per klip and action.
        assertEquals(2, notifications().size());
        shown("Dave and 2 others loved your klip");
        shown("Bob commented on your klip");
    }

    @Test
    public void tappingOpensKlipSwipingRestartsCountSignOutClearsAll() {
        push("loved", alice, "u-bob", "Bob");
        Notification bob = shown("Bob loved your klip");

        // Swiped away: the next one counts from one again.
        run(CancelledNotificationService.class, shadowOf(bob.deleteIntent).getSavedIntent());
        // After the swipe, Carol's love is shown alone, with no count carried over from Bob's.
        push("loved", alice, "u-carol", "Carol");
        Notification carol = shown("Carol loved your klip");

        // Tapped: the klip opens, and its own group (not the comments' one) is forgotten.
        push("commented", alice, "u-dave", "Dave");
        // The notification's content intent targets ViewDetailActivity, which is built from the
        // saved intent and then starts the klip's detail screen.
        ActivityController<ViewDetailActivity> tapped = Robolectric.buildActivity(
                ViewDetailActivity.class, shadowOf(carol.contentIntent).getSavedIntent()).setup();
        Intent opened = shadowOf(tapped.get()).getNextStartedActivity();
        assertEquals(KlipDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(klip.id, opened.getStringExtra("klipId"));
        // Tapping starts a service tagged with the loved group's collapse key, klip id plus
        // "_loved", so only that group is forgotten and the comments' group stays.
        assertEquals(klip.id + "_loved",
                shadowOf(app).getNextStartedService().getStringExtra("notification_tag"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Sign-out through the settings' logout preference must leave no notification on show.
        Views.clickPreference(settingsFragment(settings), "key_logout");
        assertEquals(0, notifications().size());
    }

    // ---------------------------------------------------------------------------------------
    // The rules they rest on
    // ---------------------------------------------------------------------------------------

    @Test
    public void mentionShowsApartAndOnlyWhileSwitchedOn() {
        // Bob wrote this klip, so the push is not about Alice's own klip; she is shown it only
        // because her id is in the mentioned list.
        push("commented", "u-bob", "u-carol", "Carol", alice);
        shown("Carol mentioned you in a comment");
        // Clears the mention so the counts below start from zero.
        NotificationHelper.clearAll();

        // Mentions switched off in the settings, and only they.
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        CheckBoxPreference mention = (CheckBoxPreference) settingsFragment(settings.get())
                .findPreference("key_noti_mention");
        // Clicking the preference turns the mention switch off, as the next line checks.
        Views.clickPreference(settingsFragment(settings.get()), "key_noti_mention");
        assertFalse(mention.isChecked());
        // The settings screen is closed, and the test waits for the user's settings to be present
        // on AuthManager before the next push is judged.
        settings.pause().stop().destroy();
        StubServer.await(() -> AuthManager.getInstance().user.settings != null, 10000);

        // The same mention push is now dropped, while a love on Alice's own klip below is still
        // shown, so the switch covers mentions alone.
        push("commented", "u-bob", "u-carol", "Carol", alice);
        assertEquals(0, notifications().size());
        push("loved", alice, "u-carol", "Carol");
        assertEquals(1, notifications().size());
    }

    @Test
    public void pushForAnotherUserOrWithoutPayloadShowsNothing() {
        // Bob is the author and nobody is mentioned, so this push is for another user.
        push("loved", "u-bob", "u-carol", "Carol");

        // This intent has a verb and a collapse key but no "o" or "s" payload.
        Intent noPayload = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("v", "loved")
                .putExtra("collapse_key", klip.id + "_loved");
        deliver(noPayload);

        assertEquals(0, notifications().size());
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /** A push about the klip, by sender, for the klip written by authorId. */
    private void push(String verb, String authorId, String senderId, String senderName,
            String... mentionedUserIds) {
        // Builds the JSON list of mentioned ids: ("a", "b") becomes "a","b", and no ids leave it
        // empty, giving [].
        StringBuilder mentioned = new StringBuilder();
        for (String id : mentionedUserIds) {
            mentioned.append(mentioned.length() == 0 ? "\"" : ",\"").append(id).append('"');
        }
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("v", verb)
                .putExtra("o", "{\"postId\":\"" + klip.id + "\",\"authorId\":\"" + authorId
                        + "\",\"mentionedUserIds\":[" + mentioned + "]}")
                .putExtra("s", "{\"userId\":\"" + senderId + "\",\"name\":\"" + senderName + "\"}")
                .putExtra("collapse_key", klip.id + "_" + verb));
    }

    /** Sends the push to the app's receiver and runs the service it hands the push to. */
    private void deliver(Intent push) {
        // An ordered broadcast with no receiver permission reaches the app's receiver for this
        // action.
        app.sendOrderedBroadcast(push, null);
        // Waits for no condition; it only lets pending work settle before the started service is
        // read.
        StubServer.await(() -> true, 0);
        // Under Robolectric the receiver's startService is only recorded, so the test picks the
        // intent up itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started for the push", started);
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Creates the service and runs its intent handling on this thread, so the notifications
        // are posted by the time deliver returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
    }

    /**
     * Runs any IntentService synchronously on the given intent, as deliver does for
     * GcmIntentService.
     */
    private static void run(Class<? extends android.app.IntentService> service, Intent intent) {
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    private List<Notification> notifications() {
        // Every notification currently posted through the system NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** The notification on show with the text. */
    private Notification shown(String text) {
        for (Notification notification : notifications()) {
            // Matches the whole body text exactly, so "Bob loved your klip" does not match a
            // grouped "Dave and 2 others" text.
            if (text.equals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                return notification;
            }
        }
        // No notification with that exact text is on show.
        throw new AssertionError("not shown: " + text);
    }

    private static PreferenceFragment settingsFragment(SettingsActivity settings) {
        // The settings preferences live in the fragment with id frg_settings.
        return (PreferenceFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.frg_settings);
    }
}
