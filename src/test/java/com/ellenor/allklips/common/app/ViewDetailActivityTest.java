/*
 * Checks that deep links resolve through the manifest to ViewDetailActivity and that it forwards
 * them. A topic link in the app's own scheme, opened with nobody signed in, first goes to
 * WelcomeActivity. Once a user signs up and the welcome returns RESULT_OK, TopicDetailActivity
 * opens with the topic id. An http klip link then goes straight to KlipDetailActivity, and a klips
 * link with no id goes to StartActivity.
 */
package com.ellenor.allklips.common.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ellenor.allklips.StartActivity;
import com.ellenor.allklips.klip.KlipDetailActivity;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.topic.TopicDetailActivity;
import com.ellenor.allklips.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Links into the app (the app's scheme and the web site's pages) open their klip or topic
 * through ViewDetailActivity, which the manifest's filters pick for them.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewDetailActivityTest {
    private Context context;

    @Before
    public void setUp() {
        // The application context resolves intents against the app's manifest.
        context = RuntimeEnvironment.getApplication();
        StubServer.start();
    }

    @Test
    public void aLinkOpensItsTopicOrKlipAfterTheWelcome_orTheMainScreenWithoutTarget() {
        ShadowActivity gate = shadowOf(open("atk://topics/t-starlight"));
        // With nobody signed in yet, the link must first route through the welcome screen.
        Intent welcome = awaitStarted(gate);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        // Signs up while the welcome is open, then plays its result back into the gate activity.
        Accounts.signUp("Bob", "bob@example.com");
        gate.receiveResult(welcome, Activity.RESULT_OK, null);
        // The topic screen must follow the result at once, with no waiting.
        Intent topic = gate.getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t-starlight", topic.getStringExtra("topicIdOrSlug"));

        // Now that a user is signed in, a klip link skips the welcome.
        Intent klip = awaitStarted(shadowOf(open("http://127.0.0.1:18639/klips/k-official-1")));
        assertEquals(KlipDetailActivity.class.getName(), klip.getComponent().getClassName());
        assertEquals("k-official-1", klip.getStringExtra("klipId"));

        // A klips link without an id has no single target, so the main screen opens.
        Intent main = awaitStarted(shadowOf(open("atk://klips")));
        assertEquals(StartActivity.class.getName(), main.getComponent().getClassName());
    }

    /** Opens the link as the system does: the activity that the manifest's filters pick for it. */
    private Activity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Links from a browser carry BROWSABLE, and a filter only matches if it declares every
        // category of the intent.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity picks the activity the filters match, and the assert fails if anything
        // else claims the link.
        String target = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(ViewDetailActivity.class.getName(), target);
        return Robolectric.buildActivity(ViewDetailActivity.class, intent).setup().get();
    }

    private static Intent awaitStarted(ShadowActivity activity) {
        Intent[] started = new Intent[1];
        // Polls for up to 10 s; the assignment inside the condition keeps the first non-null
        // intent, since each call consumes one.
        StubServer.await(() -> (started[0] = activity.getNextStartedActivity()) != null, 10000);
        return started[0];
    }
}
