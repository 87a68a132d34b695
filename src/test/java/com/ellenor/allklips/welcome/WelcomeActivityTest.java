/*
 * Robolectric tests of WelcomeActivity's first-run flow against StubServer: the timed intro,
 * sign-up with its refusals, the topic guide whose checked topics get followed, and backing out of
 * that guide. setUp builds a fresh activity before each test and waits on Accounts.awaitSession.
 * signUp fills the form and clicks, and the tests wait with StubServer.await because server
 * replies arrive asynchronously.
 */
package com.ellenor.allklips.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ellenor.allklips.MainActivity;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.AuthApi;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Toasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Built by setUp; backOnTheTopicGuideReturnsToTheGreeting replaces it after signing in, so the
     * helpers act on the new screen.
     */
    private WelcomeActivity activity;

    @Before
    public void setUp() {
        StubServer.start();
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Accounts.awaitSession();
    }

    @Test
    public void newUserGoesThroughIntroSignsUpFollowsTopicsAndReachesMain() {
        View signupPanel = activity.findViewById(R.id.pnl_signup);
        // The sign-up panel stays hidden until the intro has run.
        assertEquals(View.GONE, signupPanel.getVisibility());
        passIntro();
        assertEquals(View.VISIBLE, signupPanel.getVisibility());

        signUp("Mina Fan", "mina.fan@example.com", "secret1");
        // A successful sign-up shows WelcomeFragment; waiting until it is resumed means its views
        // are ready for the next click.
        StubServer.await(() -> findWelcomeFragment() != null && findWelcomeFragment().isResumed(), 10000);
        assertEquals("mina.fan@example.com", AuthManager.getInstance().user.email);

        activity.findViewById(R.id.btn_next).performClick();
        ViewGroup topicList = activity.findViewById(R.id.pnl_topic_list);
        StubServer.await(() -> topicList.getChildCount() > 0, 10000);
        check(topicList, "Starlight");
        check(topicList, "Paper Moon");
        activity.findViewById(R.id.btn_done).performClick();

        assertTrue(activity.welcomeCompleted);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        AuthManager auth = AuthManager.getInstance();
        // The follows are awaited even after the screen has finished; the unchecked t-lumen must
        // stay unfollowed.
        StubServer.await(() -> auth.isSubscribed("t-starlight") && auth.isSubscribed("t-paper-moon"), 10000);
        assertFalse(auth.isSubscribed("t-lumen"));
    }

    @Test
    public void signUpRefusesInvalidEmailShortPasswordAndUsedEmail() {
        // Creates the used address and then logs out, so the screen works signed out and the last
        // attempt hits a taken e-mail.
        Accounts.signUp("Taken", "taken@example.com", "secret1");
        AuthManager.getInstance().logout(true);
        passIntro();

        // These three attempts are checked at once, each with its own toast, and none signs anyone
        // in.
        signUp("Mina Fan", "mina.fan@example", "secret1");
        assertTrue(Toasts.shown(R.string.msg_invalid_email));
        signUp("Mina Fan", "mina.fan@example.com", "short");
        assertTrue(Toasts.shown(R.string.msg_invalid_password));
        signUp("", "mina.fan@example.com", "secret1");
        assertTrue(Toasts.shown(R.string.msg_enter_name));
        assertNull(AuthManager.getInstance().user);

        // A well-formed but taken address is refused by the server with errorCode 40011, whose
        // text AuthApi.getErrorMessageRes maps.
        signUp("Mina Fan", "taken@example.com", "secret1");
        StubServer.await(() -> activity.findViewById(R.id.view_progress) == null, 10000);
        assertTrue(Toasts.shown(AuthApi.getErrorMessageRes(40011)));
        assertNull(AuthManager.getInstance().user);
        assertNull(findWelcomeFragment());
    }

    @Test
    public void backOnTheTopicGuideReturnsToTheGreeting() {
        Accounts.signUp("Mina Fan", "mina.fan@example.com", "secret1");
        // The screen is rebuilt with a user signed in, so btn_next is clicked without passIntro.
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.findViewById(R.id.btn_next).performClick();
        // One second of main-looper time lets the panel switch run before the visibilities are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.pnl_action).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pnl_topics).getVisibility());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pnl_action).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pnl_topics).getVisibility());
        assertFalse(activity.isFinishing());
    }

    private void passIntro() {
        // Ten seconds of main-looper time are enough for the intro's timed steps to show the
        // sign-up panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private void signUp(String name, String email, String password) {
        ((EditText) activity.findViewById(R.id.edt_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_signup).performClick();
    }

    private WelcomeFragment findWelcomeFragment() {
        // Looked up by the class's simple name as tag; this gives null while no such fragment is
        // added.
        return (WelcomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WelcomeFragment.class.getSimpleName());
    }

    private static void check(ViewGroup topicList, String name) {
        for (int i = 0; i < topicList.getChildCount(); i++) {
            // Every child of the list must be a CheckBox; contentEquals compares its CharSequence
            // text with the name.
            CheckBox box = (CheckBox) topicList.getChildAt(i);
            if (name.contentEquals(box.getText())) {
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no topic " + name);
    }
}
