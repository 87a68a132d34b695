/*
 * Exercises AuthManager against the stub server, which setUp starts before each test. The tests
 * cover an anonymous session that sign-up replaces with a user token, sign-in after logout, a
 * refused password, and a server-set minimum version that makes the app open its update screen.
 * The manager fetched before Accounts.signUp reports the new login, so the tests rely on one
 * shared AuthManager instance.
 */
package com.ellenor.allklips.common.api;

import android.content.Intent;

import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void anonymousTokenThenSignUpThenSignIn() {
        // Waits for the anonymous session first, so the token read next belongs to it.
        Accounts.awaitSession();
        AuthManager manager = AuthManager.getInstance();
        String anonymousToken = manager.getAccessToken();
        assertFalse(manager.isLoggedIn());

        String userId = Accounts.signUp("Ann", "ann@example.com", "secret1").id;
        assertTrue(manager.isLoggedIn());
        // Sign-up must replace the anonymous token, not keep it.
        assertNotEquals(anonymousToken, manager.getAccessToken());

        // Logs out so the sign-in below starts with no user.
        manager.logout(true);
        // The spaces around the address and the password must be tolerated, and the same id shows
        // it reached the account created above.
        assertEquals(userId, Accounts.signIn(" ann@example.com", "secret1 ").id);
        assertEquals("ann@example.com", manager.user.email);
    }

    @Test
    public void wrongPasswordIsRefused() {
        Accounts.signUp("Bob", "bob@example.com", "secret1");
        AuthManager.getInstance().logout(true);

        AssertionError refused = assertThrows(AssertionError.class,
                () -> Accounts.signIn("bob@example.com", "secret2"));
        // Accounts.signIn reports a refusal as an AssertionError, and the status code is read from
        // the exception it wraps.
        assertEquals(400, ApiErrors.getStatusCode((Exception) refused.getCause()));
        assertFalse(AuthManager.getInstance().isLoggedIn());
    }

    @Test
    public void refusedVersionOpensTheAppUpdate() {
        // getInstance alone must be enough to start the version check against this minimum.
        StubServer.control("settings?minVersion=40");
        AuthManager.getInstance();

        // A one-slot array lets the lambda pass the started intent back out.
        Intent[] started = new Intent[1];
        StubServer.await(() -> {
            // Each poll advances the main looper 100 ms so posted work can run, for up to 30 s in
            // all.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        }, 30000);
        assertTrue(started[0].getBooleanExtra("appUpdateRequired", false));
    }
}
