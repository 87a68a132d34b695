/*
 * Covers email sign-in and password reset through SigninActivity. Before each test an account is
 * created and then logged out, so every test starts signed out with a known email and password.
 * signIn fills both fields and presses the button. Outcomes are read from toasts, the activity's
 * result and AuthManager's user, while StubServer.await polls a condition for up to ten seconds.
 * openForgotPassword finds the reset dialog fragment by its tag. The text of
 * StubServer.control("records") is searched to see whether a reset was stored.
 */
package com.ellenor.allklips.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.ellenor.allklips.MainActivity;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Toasts;
import com.ellenor.allklips.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

    @Before
    public void setUp() {
        StubServer.start();
        Accounts.signUp("Jun Fan", "jun.fan@example.com", "secret1");
        // logout(true) leaves AuthManager with no user, which the wrong-password test checks,
        // while the account can still be signed into.
        AuthManager.getInstance().logout(true);
    }

    @Test
    public void signInFromWelcomeReturnsLoginInfoAndOpensMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Lets the welcome screen finish its start-up posts before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        welcome.findViewById(R.id.btn_goto_signin).performClick();
        ShadowActivity.IntentForResult request = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(SigninActivity.class.getName(), request.intent.getComponent().getClassName());

        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, request.intent).setup().get();
        Accounts.awaitSession();
        signIn(signin, "jun.fan@example.com", "secret1");
        // Finishing marks a successful sign-in. The result intent carries a LoginInfo parcel under
        // loginInfo with signup false, since the account already existed.
        StubServer.await(signin::isFinishing, 10000);
        assertTrue(Toasts.shown(R.string.msg_welcome, "Jun Fan"));
        assertEquals(Activity.RESULT_OK, shadowOf(signin).getResultCode());
        Intent result = shadowOf(signin).getResultIntent();
        LoginInfo info = result.getParcelableExtra("loginInfo");
        assertEquals("jun.fan@example.com", info.user.email);
        assertFalse(info.signup);
        assertEquals("jun.fan@example.com", AuthManager.getInstance().user.email);

        // The result is fed to welcome by hand; welcome answers by starting MainActivity and
        // finishing.
        shadowOf(welcome).receiveResult(request.intent, Activity.RESULT_OK, result);
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void leavingBeforeTheReplyStillSignsInAndWelcomes() {
        ActivityController<SigninActivity> controller = Robolectric.buildActivity(SigninActivity.class).setup();
        Accounts.awaitSession();
        signIn(controller.get(), "jun.fan@example.com", "secret1");
        // The activity is destroyed before the reply arrives, yet the sign-in still completes and
        // the welcome toast still shows.
        controller.pause().stop().destroy();
        StubServer.await(() -> AuthManager.getInstance().user != null, 10000);
        assertTrue(Toasts.shown(R.string.msg_welcome, "Jun Fan"));
    }

    @Test
    public void wrongPasswordIsRefusedWithItsMessage() {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        Accounts.awaitSession();
        signIn(signin, "jun.fan@example.com", "wrong-password");
        // The progress view going away shows the reply has arrived. The activity then stays open
        // and no user is stored.
        StubServer.await(() -> signin.findViewById(R.id.view_progress) == null, 10000);
        assertTrue(Toasts.shown(R.string.err_signin));
        assertFalse(signin.isFinishing());
        assertNull(AuthManager.getInstance().user);
    }

    @Test
    public void forgotPasswordSendsResetRequestForTypedEmail() {
        Dialog dialog = openForgotPassword();
        ((EditText) dialog.findViewById(R.id.edt_email)).setText("jun.fan@example.com");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The dialog closing is the sign that the request went through; the server then holds a
        // reset for the email with done false.
        StubServer.await(() -> !dialog.isShowing(), 10000);
        assertTrue(Toasts.shown(R.string.forgot_password_email_reminder, "jun.fan@example.com"));
        assertTrue(StubServer.control("records").contains("\"email\":\"jun.fan@example.com\",\"done\":false"));
    }

    @Test
    public void forgotPasswordRefusesEmptyOrMalformedEmail() {
        Dialog dialog = openForgotPassword();
        dialog.findViewById(R.id.btn_ok).performClick();
        // An empty field is refused without a request. ShadowToast.reset clears the list, so the
        // next check only sees the toast from the second click.
        assertTrue(Toasts.shown(R.string.msg_invalid_email));
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.edt_email)).setText("jun.fan@");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(Toasts.shown(R.string.msg_invalid_email));
        assertTrue(dialog.isShowing());
        // The resets list holds no object, so neither attempt reached the server.
        assertFalse(StubServer.control("records").contains("\"resets\":[{"));
    }

    private static Dialog openForgotPassword() {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        signin.findViewById(R.id.btn_forgot_password).performClick();
        // The click shows the dialog through a fragment transaction, so the looper is drained
        // before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) signin.getSupportFragmentManager()
                .findFragmentByTag("ResetPasswordDialogFragment");
        return fragment.getDialog();
    }

    private static void signIn(SigninActivity signin, String email, String password) {
        ((EditText) signin.findViewById(R.id.edt_email)).setText(email);
        ((EditText) signin.findViewById(R.id.edt_password)).setText(password);
        signin.findViewById(R.id.btn_signin).performClick();
    }
}
