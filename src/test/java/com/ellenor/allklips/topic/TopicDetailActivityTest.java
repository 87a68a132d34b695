/*
 * Drives TopicDetailActivity and TopicDetailBasicActivity under Robolectric against ApiServer,
 * reset by StubServer.start before each test. Each test opens a topic through open, which waits
 * until the name view shows text, meaning the topic has loaded. It then clicks views and waits
 * with StubServer.await for the screen to follow. Where server state matters, the tests ask the
 * server directly: serverSubscriptions reads the signed-in user's subscriptions and timeline reads
 * the timeline, both through Requests.await. TestApp signs the user out after each test, so tests
 * that follow topics sign up first with Accounts.signUp.
 */
package com.ellenor.allklips.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.api.UserRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.Subscription;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.klip.KlipListFragment;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Klips;
import com.ellenor.allklips.testing.Requests;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Toasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic detail and its basic info screen against the stand-in server, opened as a klip or a
 * topic list opens them (TopicDetailActivity.createIntent).
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {
    /**
     * Set in setUp before any test runs; open uses it to build the activity's intent.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before every test, so each one sees the server's seed data, and the warm-up request
        // has already been made.
        StubServer.start();
    }

    // ---------------------------------------------------------------------------------------
    // The jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void showsTopicOpensRelatedTopicAndSharesItsLink() {
        ActivityController<TopicDetailActivity> controller = open("t-starlight");
        TopicDetailActivity activity = controller.get();

        assertEquals("A five-member pop group.", text(activity, R.id.txt_desc));
        assertEquals("Group", text(activity, R.id.txt_types));
        ViewGroup relations = activity.findViewById(R.id.pnl_relations);
        // Three relations are expected, the first row joining the related topic's name and the
        // relation's label.
        assertEquals(3, relations.getChildCount());
        assertEquals("Mina Ryu · Members", ((TextView) relations.getChildAt(0)).getText().toString());
        ViewGroup links = activity.findViewById(R.id.pnl_links);
        assertEquals("Starlight on AllKlips", ((TextView) links.getChildAt(0)).getText().toString());

        // A related topic opens in the same activity; back returns to the first topic.
        relations.getChildAt(0).performClick();
        // Robolectric only records the started intent; the activity is not launched, so the test
        // delivers it by hand below.
        Intent related = shadowOf(activity).getNextStartedActivity();
        assertEquals("t-mina-ryu", related.getStringExtra("topicIdOrSlug"));
        // newIntent hands the intent to the activity already running, which is how a related topic
        // opens in place.
        controller.newIntent(related);
        StubServer.await(() -> "Mina Ryu".equals(text(activity, R.id.txt_name)), 10000);
        activity.onBackPressed();
        StubServer.await(() -> "Starlight".equals(text(activity, R.id.txt_name)), 10000);

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The menu item starts a chooser, and the link is read from the intent wrapped inside it
        // under EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected link is the server's local address followed by /topics/ and the topic id.
        assertEquals("http://127.0.0.1:18639/topics/t-starlight", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void followAndUnfollowFollowTheServerAndTheTimeline() {
        Accounts.signUp("Bob", "bob@example.com");
        TopicDetailActivity activity = open("t-starlight").get();
        View follow = activity.findViewById(R.id.btn_follow);
        assertEquals("Follow", text(activity, R.id.btn_follow));

        follow.performClick();
        // The button must read Following and also be enabled again. It is disabled while the
        // request runs, as failedUnfollowKeepsTheFollowAndFreesTheButton checks.
        StubServer.await(() -> "Following".equals(text(activity, R.id.btn_follow)) && follow.isEnabled(), 10000);
        // Following is checked in three places: AuthManager's local state, the server's record of
        // the user and the user's timeline.
        assertTrue(AuthManager.getInstance().isSubscribed("t-starlight"));
        assertTrue(serverSubscriptions().contains("t-starlight"));
        // k-official-2 is one of the topic's official klips, so a followed topic puts it in the
        // timeline.
        assertTrue(timeline().contains("k-official-2"));

        follow.performClick();
        StubServer.await(() -> "Follow".equals(text(activity, R.id.btn_follow)) && follow.isEnabled(), 10000);
        assertFalse(AuthManager.getInstance().isSubscribed("t-starlight"));
        assertFalse(serverSubscriptions().contains("t-starlight"));
        assertFalse(timeline().contains("k-official-2"));
    }

    @Test
    public void listsOfficialAndUserKlipsNewestFirstPageByPage() {
        Accounts.signUp("Alice", "alice@example.com");
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            // Each new klip is put first, so newestFirst ends up with klip 24's id at index 0 and
            // klip 0's at index 24.
            newestFirst.add(0, Klips.post("Klip " + i).id);
        }
        TopicDetailActivity activity = open("t-starlight").get();

        // Tab 0 holds the official klips and tab 1 the users' klips; each tab's list lies in a
        // different layout.
        AbsListView official = page(activity, 0).getView().findViewById(R.id.staggered_grid);
        AbsListView user = page(activity, 1).getView().findViewById(R.id.grid);
        // A page is 24 klips: the oldest comes with the next page, at the end of the list.
        StubServer.await(() -> official.getAdapter().getCount() == 2 && user.getAdapter().getCount() >= 24, 30000);
        assertEquals(List.of("k-official-2", "k-official-1"), Klips.ids(official.getAdapter()));
        // Selecting position 23, the last row of the first page, is what makes the list ask for
        // the next page.
        user.setSelection(23);
        StubServer.await(() -> user.getAdapter().getCount() == 25, 10000);
        assertEquals(newestFirst, Klips.ids(user.getAdapter()));
    }

    @Test
    public void basicInfoShowsDescriptionAndRelations() {
        TopicDetailActivity detail = open("t-starlight").get();
        detail.findViewById(R.id.pnl_desc).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();

        // The recorded intent is started by hand, with setup carrying the activity through create,
        // start and resume.
        TopicDetailBasicActivity activity = Robolectric.buildActivity(TopicDetailBasicActivity.class, intent).setup().get();
        assertEquals("Starlight", activity.getTitle().toString());
        // The title is checked at once, but the description comes from the server, so the test
        // waits for it.
        StubServer.await(() -> "A five-member pop group.".equals(text(activity, R.id.txt_desc)), 10000);
        ViewGroup relations = activity.findViewById(R.id.pnl_relations);
        assertEquals(3, relations.getChildCount());
        relations.getChildAt(2).performClick();
        // The third relation row opens t-lumen, again as an intent that names it under
        // topicIdOrSlug.
        assertEquals("t-lumen", shadowOf(activity).getNextStartedActivity().getStringExtra("topicIdOrSlug"));
    }

    // ---------------------------------------------------------------------------------------
    // Rules the jobs rest on
    // ---------------------------------------------------------------------------------------

    @Test
    public void failedUnfollowKeepsTheFollowAndFreesTheButton() {
        Accounts.signUp("Bob", "bob@example.com");
        TopicDetailActivity activity = open("t-starlight").get();
        View follow = activity.findViewById(R.id.btn_follow);
        follow.performClick();
        StubServer.await(() -> "Following".equals(text(activity, R.id.btn_follow)) && follow.isEnabled(), 10000);

        // The server forgets Bob, so it refuses the unfollow.
        StubServer.control("reset");
        follow.performClick();
        // The button is disabled at once, before any answer arrives, so a second tap can't send
        // another request.
        assertFalse(follow.isEnabled());
        StubServer.await(follow::isEnabled, 10000);
        // After the refusal the button is enabled again and an error toast is shown. The label and
        // local state stay on Following.
        assertTrue(Toasts.shown(R.string.err_unfollow));
        assertEquals("Following", text(activity, R.id.btn_follow));
        assertTrue(AuthManager.getInstance().isSubscribed("t-starlight"));
    }

    @Test
    public void onlyTheUserKlipsTabStopsTheToolbarFromHidingOnDrags() {
        TopicDetailActivity activity = open("t-starlight").get();
        TopicDetailFragment fragment = (TopicDetailFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.pnl_content);
        ViewPager pager = activity.findViewById(R.id.pager_klips);

        // Tab 1 is the users' klips; selecting it turns off listScroller, and going back to tab 0
        // turns it on again.
        pager.setCurrentItem(1);
        assertFalse(fragment.listScroller.enabled);
        pager.setCurrentItem(0);
        assertTrue(fragment.listScroller.enabled);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private ActivityController<TopicDetailActivity> open(String topicId) {
        // setup carries the activity through create, start and resume. The intent comes from
        // createIntent, the way other screens open a topic.
        ActivityController<TopicDetailActivity> controller = Robolectric.buildActivity(TopicDetailActivity.class,
                TopicDetailActivity.createIntent(context, topicId)).setup();
        TopicDetailActivity activity = controller.get();
        // The name view is empty until the topic arrives; text returns null while the view is
        // missing, which the first check allows for.
        StubServer.await(() -> text(activity, R.id.txt_name) != null && !text(activity, R.id.txt_name).isEmpty(), 30000);
        // The controller is returned rather than the activity, so a test can hand it a new intent.
        return controller;
    }

    /** A klip tab of the topic on screen. */
    private static Fragment page(TopicDetailActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager_klips);
        // instantiateItem asks the pager's own adapter for the fragment at position 0 or 1;
        // callers read its view.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static List<String> serverSubscriptions() {
        // This reads the signed-in user from the server through the app's own UserRepository, not
        // from the app's cached state.
        User me = Requests.await(callback -> ApiClient.getService(UserRepository.class).fetchMe(callback));
        List<String> ids = new ArrayList<>();
        for (Subscription subscription : me.subscriptions) {
            ids.add(subscription.topicId);
        }
        return ids;
    }

    private static List<String> timeline() {
        // This returns the ids of the timeline's klips as the server lists them for the signed-in
        // user.
        return Klips.ids(Requests.<List<Klip>>await(callback -> ApiClient.getService(KlipApi.class)
                .listTimelineKlips(KlipListFragment.columns, 20, null, callback)));
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // It returns null, not throwing, when the activity has no view with this id.
        return view == null ? null : view.getText().toString();
    }
}
