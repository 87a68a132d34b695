/*
 * Drives the ranking page of MainActivity's pager and the two "more" list screens against
 * StubServer. It then compares what they show with rankings fetched straight from TopicApi, so the
 * assertions check that the screens keep the server's order rather than fixed names. Each test
 * starts with Bob signed up and may change server state first, such as a follow, thirty posted
 * klips or a settings control call. It then opens the screen and polls with StubServer.await until
 * the asynchronous loads have landed. The topicRanking and klipRanking helpers give the expected
 * order and are called only after the screen has loaded.
 */
package com.ellenor.allklips.featured;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ellenor.allklips.MainActivity;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.TopicApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.klip.KlipDetailActivity;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Klips;
import com.ellenor.allklips.testing.Requests;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.topic.TopicDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The featured (ranking) home in Home's "ranking" tab and its whole rankings, against the
 * stand-in server, whose rankings come from the views, loves and followers it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturedFragmentTest {
    /**
     * Application context, used to build an intent and read a string resource in the unknown-key
     * test.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Every test begins with Bob signed up, so the follows and posts below are his.
        Accounts.signUp("Bob", "bob@example.com");
    }

    // ---------------------------------------------------------------------------------------
    // The jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void showsEachRankingInItsOrderAndRetriesAFailedLoad() {
        // Bob's follow puts Paper Moon first among the most followed topics.
        follow("t-paper-moon");
        // With the settings control set to 40, the first load of the page ends in its error panel,
        // as the await below checks; setting it back to 39 lets the retry succeed.
        StubServer.control("settings?minVersion=40");
        View featured = featuredTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Polls the condition for up to 10000 ms; the error panel becoming visible is the only
        // sign that the failed load has finished.
        StubServer.await(() -> featured.findViewById(R.id.empty_error).getVisibility() == View.VISIBLE, 10000);

        StubServer.control("settings?minVersion=39");
        // The retry must come after the control call above, or it would fail the same way and the
        // seven panels would never appear.
        featured.findViewById(R.id.btn_retry).performClick();
        ViewGroup panels = featured.findViewById(R.id.pnl_featured);
        // One panel per ranking, so seven children is how the test knows the whole page has
        // loaded.
        StubServer.await(() -> panels.getChildCount() == 7, 10000);
        // A successful retry must also hide the error panel it showed before.
        assertEquals(View.GONE, featured.findViewById(R.id.empty_error).getVisibility());

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < panels.getChildCount(); i++) {
            titles.add(((TextView) panels.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
        }
        // The panels keep this fixed order whatever the server holds, which is what lets the tests
        // below reach a ranking by its index.
        assertEquals(List.of("Top topics", "Top klips", "Most viewed topics", "Most viewed klips",
                "Most followed topics", "Most loved klips", "Most commented klips"), titles);
        // Index 4 is "Most followed topics" in the order above; cellNames reads only the cells
        // that have a name view.
        List<String> mostFollowed = cellNames(panels.getChildAt(4));
        assertEquals("Paper Moon", mostFollowed.get(0));
        // The panel shows just the first four of the ranking, so it is compared with the head of
        // the full list; subList(0, 4) needs at least four topics on the server.
        assertEquals(topicRanking("most_followers").subList(0, 4), mostFollowed);
    }

    @Test
    public void moreOnATopicRankingListsTheWholeRanking() {
        // Bob's follow puts Lumen first, which is why item 0 of the whole ranking opens "t-lumen"
        // at the end.
        follow("t-lumen");
        View featured = featuredTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        ViewGroup panels = featured.findViewById(R.id.pnl_featured);
        StubServer.await(() -> panels.getChildCount() == 7, 10000);
        // The "more" button starts its list screen through the application, so the intent is read
        // from the application's shadow and then used to build that screen, which therefore runs
        // on exactly the extras the button set.
        panels.getChildAt(4).findViewById(R.id.btn_more).performClick();
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        Activity activity = Robolectric.buildActivity(FeaturedTopicListActivity.class, more).setup().get();
        assertEquals("Most followed topics", title(activity));
        AbsListView grid = activity.findViewById(R.id.grid);
        // The whole ranking holds eight topics, twice the four the panel shows.
        StubServer.await(() -> grid.getAdapter().getCount() == 8, 10000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            names.add(((Topic) grid.getAdapter().getItem(i)).getName());
        }
        assertEquals(topicRanking("most_followers"), names);

        // Item click on position 0 with no view and id 0; position 0 is Lumen because of the
        // follow above.
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The topic detail screen is told which topic to show through the "topicIdOrSlug" extra.
        assertEquals("t-lumen", detail.getStringExtra("topicIdOrSlug"));
    }

    @Test
    public void moreOnAKlipRankingListsTheWholeRankingPageByPage() {
        // Thirty posts make the most viewed ranking longer than one page of 24, so the list must
        // fetch a second page.
        for (int i = 0; i < 30; i++) {
            Klips.post("Klip " + i);
        }
        View featured = featuredTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        ViewGroup panels = featured.findViewById(R.id.pnl_featured);
        StubServer.await(() -> panels.getChildCount() == 7, 10000);
        // Index 3 is "Most viewed klips" in the fixed panel order.
        panels.getChildAt(3).findViewById(R.id.btn_more).performClick();
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        Activity activity = Robolectric.buildActivity(FeaturedKlipListActivity.class, more).setup().get();
        assertEquals("Most viewed klips", title(activity));
        AbsListView grid = activity.findViewById(R.id.grid);
        // At least one page of 24 must be there before the grid can be scrolled to the end of it.
        StubServer.await(() -> grid.getAdapter().getCount() >= 24, 10000);
        // Selecting index 23, the last item of the first page, brings the grid to its end, which
        // is what makes it ask for the next page.
        grid.setSelection(23);
        // 36 is the whole ranking, with the first page of 24 followed by the 12 that remain.
        StubServer.await(() -> grid.getAdapter().getCount() == 36, 10000);
        // The two lists of ids must match item for item, so paging neither drops nor repeats a
        // klip and keeps the server's order.
        assertEquals(klipRanking("most_viewed"), Klips.ids(grid.getAdapter()));

        grid.performItemClick(null, 5, 5);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(KlipDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the whole Klip as a parcelable under "klip", and its id must
        // be that of the clicked item 5.
        assertEquals(((Klip) grid.getAdapter().getItem(5)).id, ((Klip) detail.getParcelableExtra("klip")).id);
    }

    // ---------------------------------------------------------------------------------------
    // Rules the jobs rest on
    // ---------------------------------------------------------------------------------------

    @Test
    public void anUnknownRankingKeyKeepsTheDefaultTitleAndShowsTheError() {
        // "topics/newest" is not a ranking key the screen knows, so the title keeps the app name
        // and the list shows its error panel.
        Activity activity = Robolectric.buildActivity(FeaturedTopicListActivity.class,
                FeaturedTopicListActivity.createIntent(context, "topics/newest")).setup().get();
        StubServer.await(() -> activity.findViewById(R.id.pnl_empty_error).getVisibility() == View.VISIBLE, 10000);
        assertEquals(context.getString(R.string.app_name), title(activity));
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private static String title(Activity activity) {
        // The title is read from the support action bar, so this only works for AppCompatActivity
        // screens.
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    /** The view of Home's "ranking" tab. */
    private static View featuredTab(MainActivity activity) {
        // Page 1 of this pager is the ranking tab.
        ViewPager pager = activity.findViewById(R.id.pager_lists);
        // Moving to page 1 makes the pager create that page's fragment, which instantiateItem then
        // hands back.
        pager.setCurrentItem(1);
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        // Fails early if the pager's page 1 ever holds a different tab.
        assertEquals(FeaturedFragment.class, tab.getClass());
        // The fragment's view can arrive after the pager has moved, so the test waits for it
        // instead of reading null.
        StubServer.await(() -> tab.getView() != null, 10000);
        return tab.getView();
    }

    /**
     * Reads the names shown in one ranking panel, in their order on screen.
     */
    private static List<String> cellNames(View panel) {
        ViewGroup cells = panel.findViewById(R.id.pnl_featured_content);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView name = cells.getChildAt(i).findViewById(R.id.txt_name);
            // Children without a name view are skipped, so only topic cells are counted.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static void follow(String topicId) {
        // Blocks until the subscribe callback answers, so the follow counts in the rankings before
        // any screen loads.
        Requests.<Boolean>await(callback -> AuthManager.getInstance().subscribe(topicId, callback));
    }

    private static List<String> topicRanking(String key) {
        // Asks only for _id and name, which is all the name comparison needs.
        List<Topic> topics = Requests.await(callback -> ApiClient.getService(TopicApi.class)
                .listTopics(key, new String[] {"_id", "name"}, 0, 100, callback));
        List<String> names = new ArrayList<>();
        for (Topic topic : topics) {
            names.add(topic.getName());
        }
        return names;
    }

    private static List<String> klipRanking(String key) {
        // The klip ranking is compared by ids, taken from listTopicKlips with the same ranking key
        // the screen uses.
        return Klips.ids(Requests.<List<Klip>>await(callback -> ApiClient.getService(TopicApi.class)
                .listTopicKlips(key, new String[] {"_id"}, 0, 100, callback)));
    }

}
