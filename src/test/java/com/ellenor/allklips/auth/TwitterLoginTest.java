/*
 * Tests the Twitter sign-in from WelcomeActivity. The button starts TwitterAuthActivity for a
 * result, and its WebView loads the server's authorize page. The test requests that page itself
 * over HTTP to get its redirect, then gives the callback address to the page's WebViewClient. The
 * page finishes with a result that the test hands back to welcome. Leaving the page instead
 * returns RESULT_CANCELED, which must end the attempt with no user and no progress view.
 */
package com.ellenor.allklips.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TwitterLoginTest {

    private WelcomeActivity welcome;

    @Before
    public void setUp() {
        StubServer.start();
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Accounts.awaitSession();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void authorizePageReturnsTokenAndAppSignsIn() throws IOException {
        welcome.findViewById(R.id.btn_twitter).performClick();
        ShadowActivity.IntentForResult request = awaitAuthorizationPage();
        TwitterAuthActivity page = Robolectric.buildActivity(TwitterAuthActivity.class, request.intent).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        String authorizeUrl = shadowOf(webView).getLastLoadedUrl();
        // The token is a query parameter of the authorize address that the WebView was told to
        // load.
        assertTrue(authorizeUrl, authorizeUrl.contains("/oauth/authorize?oauth_token="));

        // The user authorizes the app as @kfan; the page goes on to the callback address.
        String callback = redirectOf(authorizeUrl + "&screen_name=kfan");
        // Calling shouldOverrideUrlLoading by hand delivers the callback address to the client,
        // which finishes the page with its result.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
        assertTrue(page.isFinishing());
        shadowOf(welcome).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        StubServer.await(() -> welcome.getSupportFragmentManager().findFragmentByTag("WelcomeFragment") != null, 10000);
        // The displayable name is the screen name that was given on the authorize page.
        assertEquals("kfan", AuthManager.getInstance().user.getDisplayableName());
    }

    @Test
    public void leavingTheAuthorizationPageEndsTheAttempt() {
        welcome.findViewById(R.id.btn_twitter).performClick();
        ShadowActivity.IntentForResult request = awaitAuthorizationPage();
        // A cancelled result with no data, as when the page is closed without authorizing.
        shadowOf(welcome).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(welcome.findViewById(R.id.view_progress));
        assertNull(AuthManager.getInstance().user);
    }

    private ShadowActivity.IntentForResult awaitAuthorizationPage() {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        StubServer.await(() -> (started[0] = shadowOf(welcome).getNextStartedActivityForResult()) != null, 10000);
        assertEquals(TwitterAuthActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // The request code must be 3000; receiveResult matches the result to the request by its
        // intent.
        assertEquals(3000, started[0].requestCode);
        return started[0];
    }

    private static String redirectOf(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the callback address,
        // can be read instead of fetched.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
