/*
 * Checks where StartActivity sends the user. Each test builds StartActivity on a launcher intent
 * and reads the next activity the application was asked to start; launch also asserts that
 * StartActivity finished itself. A signed-out launch should reach WelcomeActivity and a signed-in
 * one MainActivity. A server minimum-version setting drives the update path: the app restarts
 * through StartActivity, and that second launch lands on AppUpdateActivity.
 * StartupRouter.putLaunchExtras tags a MainActivity intent directly. With true, Main forwards to
 * the update screen and finishes; with false, it stays open.
 */
package com.ellenor.allklips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ellenor.allklips.common.app.AppUpdateActivity;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The launch: StartActivity opens the screen that fits the user and the app's version.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void launchOpensWelcomeForANewUserAndMainForASignedInOne() {
        // There is no account yet, so the first launch goes to the welcome screen; signing up
        // later in the same test changes the outcome of the next launch.
        assertEquals(WelcomeActivity.class.getName(), launch(launcherIntent()).getComponent().getClassName());

        Accounts.signUp("Mina Fan", "mina.fan@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), launch(launcherIntent()).getComponent().getClassName());
    }

    @Test
    public void appTheServerNoLongerServesRestartsOnTheUpdateScreen() {
        // The server's minimum version is set before the launch, so the very first request already
        // meets it.
        StubServer.control("settings?minVersion=40");

        // The session's first request is refused as too old; the app restarts itself.
        launch(launcherIntent());
        // The restart is not started during launch itself but later, after the reply. The helper
        // therefore advances the looper until a StartActivity intent appears.
        Intent restart = awaitStarted(StartActivity.class);

        assertEquals(AppUpdateActivity.class.getName(), launch(restart).getComponent().getClassName());
    }

    @Test
    public void restartThroughMainIsRoutedLikeALaunch() {
        Accounts.signUp("Mina Fan", "mina.fan@example.com", "secret1");

        // The restart intent that StartupRouter builds on old platforms: MainActivity itself.
        Intent update = MainActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("fakeRestart", true);
        // true marks the intent as an update restart: MainActivity starts AppUpdateActivity and
        // finishes.
        StartupRouter.putLaunchExtras(update, true);
        Activity main = Robolectric.buildActivity(MainActivity.class, update).setup().get();
        assertEquals(AppUpdateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        Intent restart = MainActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("fakeRestart", true);
        // false marks a plain restart, which MainActivity keeps: nothing is started and the
        // activity does not finish.
        StartupRouter.putLaunchExtras(restart, false);
        main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
    }

    /** Runs StartActivity on the intent and returns the intent of the screen it opened. */
    private static Intent launch(Intent intent) {
        Activity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        assertTrue(start.isFinishing());
        // This returns null if nothing was started, and the callers' getComponent would then
        // throw.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the main looper's clock run until the app starts the given activity. */
    private static Intent awaitStarted(Class<? extends Activity> type) {
        // The wait allows ten seconds of wall clock. Each round idles 100 ms of looper time so
        // that delayed posts run, then sleeps 20 ms so that work on other threads can post back.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each call removes the intent it returns, so intents for other activities are dropped
            // while waiting.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }
}
