/*
 * Exercises the Facebook sign-in from WelcomeActivity against StubServer. The button starts
 * FacebookActivity for a result. facebookAnswers takes that request and feeds back the reply
 * FacebookLoginStandIn builds from a user id, a name and whether email was granted. Depending on
 * the answers, the flow then asks for an email in EmailInputActivity, asks again for the email
 * permission, or signs straight into MainActivity. setUp builds the welcome screen per test and
 * waits for the session and ten seconds of looper time before any click. awaitStarted polls the
 * welcome activity's queue of started-for-result intents.
 */
package com.ellenor.allklips.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.ellenor.allklips.MainActivity;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.auth.AuthParams;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.welcome.WelcomeActivity;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.FacebookLoginStandIn;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    private WelcomeActivity welcome;

    @Before
    public void setUp() {
        StubServer.start();
        // A device without Google Play services: the SDK's look-up of the advertising id fails.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Clears a Facebook login held from an earlier test; the check skips this while the SDK is
        // not yet initialized.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Accounts.awaitSession();
        // Ten seconds of looper time let the welcome screen finish what it posted during start-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void newUserGivesTheEmailTheServerNeedsAndSignsUp() {
        welcome.findViewById(R.id.btn_facebook).performClick();
        // A new id with email granted: the test expects the app to go on to the email screen, as
        // the server does not yet know this user.
        facebookAnswers("1001", "Hana Kim", true);

        ShadowActivity.IntentForResult emailRequest = awaitStarted(EmailInputActivity.class);
        // The Facebook name travels to the email screen as the name extra.
        assertEquals("Hana Kim", emailRequest.intent.getStringExtra("name"));
        EmailInputActivity input = Robolectric.buildActivity(EmailInputActivity.class, emailRequest.intent).setup().get();
        ((EditText) input.findViewById(R.id.edt_email)).setText("hana.kim@example.com");
        input.findViewById(R.id.btn_signup).performClick();
        assertTrue(input.isFinishing());
        // Robolectric does not pass results between activities by itself, so the input screen's
        // result code and intent are handed to welcome by hand.
        shadowOf(welcome).receiveResult(emailRequest.intent, shadowOf(input).getResultCode(),
                shadowOf(input).getResultIntent());

        // The WelcomeFragment tag appearing marks the end of the signup; the account then holds
        // the typed email.
        StubServer.await(() -> welcome.getSupportFragmentManager().findFragmentByTag("WelcomeFragment") != null, 10000);
        assertEquals("hana.kim@example.com", AuthManager.getInstance().user.email);
    }

    @Test
    public void declinedEmailIsAskedForOnceMore() {
        welcome.findViewById(R.id.btn_facebook).performClick();
        // Without the email permission the app shows a dialog and no progress view, so it is not
        // waiting on the server.
        facebookAnswers("1002", "Joon Park", false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(welcome.findViewById(R.id.view_progress));

        // The positive button restarts the Facebook login. Granting email this time leads to the
        // email screen, as for a new user.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult again = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), again.intent.getComponent().getClassName());
        shadowOf(welcome).receiveResult(again.intent, Activity.RESULT_OK,
                FacebookLoginStandIn.logIn(again.intent, "1002", "Joon Park", true));
        awaitStarted(EmailInputActivity.class);
    }

    @Test
    public void knownUserSignsInWithoutBeingAskedAndReachesMain() {
        // First an account for this email is created through the same login call the app uses, and
        // its id is recorded. It is then logged out, so the button press must find that account
        // again.
        AuthParams params = new AuthParams.AuthParamsBuilder.FacebookAuthBuilder()
                .setEmail("mira@example.com").setAccessToken("standin-1003").build();
        AtomicReference<Object> reply = new AtomicReference<>();
        AuthManager.getInstance().login(params, new Accounts.Result<LoginInfo>(reply));
        StubServer.await(() -> reply.get() != null, 10000);
        String userId = ((LoginInfo) reply.get()).user.id;
        AuthManager.getInstance().logout(true);

        welcome.findViewById(R.id.btn_facebook).performClick();
        facebookAnswers("1003", "Mira", true);
        // Welcome finishing is the sign that it has handed over to MainActivity.
        StubServer.await(() -> welcome.isFinishing(), 10000);
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("mira@example.com", AuthManager.getInstance().user.email);
        // The same id shows the app signed into the existing account rather than creating another.
        assertEquals(userId, AuthManager.getInstance().user.id);
    }

    /** Facebook's login page and answer, for the login the app started. */
    private void facebookAnswers(String userId, String name, boolean grantEmail) {
        // This takes the oldest started-for-result intent, which must be Facebook's activity, and
        // answers it with RESULT_OK and the built reply.
        ShadowActivity.IntentForResult login = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(welcome).receiveResult(login.intent, Activity.RESULT_OK,
                FacebookLoginStandIn.logIn(login.intent, userId, name, grantEmail));
    }

    private ShadowActivity.IntentForResult awaitStarted(Class<?> type) {
        // The one-element array lets the lambda store the intent it takes. Taking an intent
        // removes it from the queue, so the intent must be kept to be returned.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        StubServer.await(() -> (started[0] = shadowOf(welcome).getNextStartedActivityForResult()) != null, 10000);
        assertEquals(type.getName(), started[0].intent.getComponent().getClassName());
        return started[0];
    }
}
