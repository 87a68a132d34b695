/*
 * Robolectric tests of the topic screens: TopicTabsActivity, the topics section of MainActivity's
 * drawer, and TopicPickerActivity, all fed by StubServer. Each test builds an activity and gets
 * the list of the page on screen through currentList. It then waits with StubServer.await, up to
 * 10000 ms, for asynchronous loads and follows to land, and checks adapters, views and
 * AuthManager's subscriptions. tap and search act as the user would, while mark, names and titles
 * read results back. forgetRecentTopics empties RecentTopics' static cache by reflection to act
 * out a restart.
 */
package com.ellenor.allklips.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ellenor.allklips.MainActivity;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.TopicRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Requests;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Toasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The topic tabs against the stand-in server: "find topics to follow" (TopicTabsActivity), their
 * search, and the recent topics of the topic picker.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicTabsActivityTest {
    /**
     * The application context, used only to build the activities' start intents.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StubServer.start();
    }

    // ---------------------------------------------------------------------------------------
    // The jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void tappingATopicTogglesItsFollowAndMark() {
        // Signed in first, since aFailedFollowLeavesTheTopicUnfollowed shows a signed-out follow
        // being refused.
        Accounts.signUp("Bob", "bob@example.com");
        // The "kpop" argument opens the screen on the tab titled "K-Pop", as the next check
        // asserts.
        TopicTabsActivity activity = Robolectric.buildActivity(TopicTabsActivity.class,
                TopicTabsActivity.createIntent(context, "kpop")).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager_topics);
        assertEquals("K-Pop", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        AbsListView grid = currentList(activity, R.id.grid);
        // The grid fills asynchronously; five is the count this tab's topics reach once loaded.
        StubServer.await(() -> grid.getAdapter().getCount() == 5, 10000);
        // Starlight's position is looked up by name, so the test does not depend on the order the
        // topics arrive in.
        int starlight = names(grid.getAdapter()).indexOf("Starlight");
        // A one-element array, because the anonymous observer can't assign to a captured local; it
        // counts the adapter's change notifications.
        int[] redraws = {0};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });

        tap(grid, starlight);
        assertTrue(activity.findViewById(R.id.view_progress) != null);
        // Both conditions are awaited, because the subscription may turn true before the progress
        // view is removed.
        StubServer.await(() -> AuthManager.getInstance().isSubscribed("t-starlight")
                && activity.findViewById(R.id.view_progress) == null, 10000);
        // mark builds the row afresh, so this reads the mark as drawn for the current
        // subscription.
        assertEquals(View.VISIBLE, mark(grid, starlight));
        // The check is at least one rather than exactly one, since the adapter may notify more
        // than once per follow.
        assertTrue(redraws[0] >= 1);

        tap(grid, starlight);
        StubServer.await(() -> !AuthManager.getInstance().isSubscribed("t-starlight")
                && activity.findViewById(R.id.view_progress) == null, 10000);
        assertEquals(View.GONE, mark(grid, starlight));
        assertTrue(redraws[0] >= 2);
    }

    @Test
    public void theDrawersTopicsSectionShowsTheTabsUnderTheToolbarAndOpensATopic() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = activity.findViewById(R.id.list_nav_menu);
        // Position 3 of the drawer menu is the topics section this test expects.
        shadowOf(rows).performItemClick(3);
        // Runs the work the click posted, so the section's pager and the header's tab strip exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup header = activity.findViewById(R.id.pnl_headerbar);
        // The strip is taken to be the header bar's last child; the cast fails if another view
        // follows it.
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) header.getChildAt(header.getChildCount() - 1);
        // The strip's first child holds one view per tab, so its child count must equal the
        // pager's page count.
        ViewPager pager = activity.findViewById(R.id.pager_topics);
        // The strip in the header bar shows the topic tabs.
        assertEquals(pager.getAdapter().getCount(), ((ViewGroup) strip.getChildAt(0)).getChildCount());
        assertEquals("K-Pop", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        AbsListView grid = currentList(activity, R.id.grid);
        StubServer.await(() -> grid.getAdapter().getCount() == 5, 10000);

        tap(grid, 0);
        // The detail screen's "topicIdOrSlug" extra must carry the id of the tapped topic.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(((Topic) grid.getAdapter().getItem(0)).getId(), detail.getStringExtra("topicIdOrSlug"));
    }

    @Test
    public void searchFindsTopicsByNameOrAliasAndSaysWhenNoneMatch() {
        TopicTabsActivity activity = Robolectric.buildActivity(TopicTabsActivity.class,
                TopicTabsActivity.createIntent(context, null)).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager_topics);
        // The user types once the tabs are on screen.
        shadowOf(Looper.getMainLooper()).idle();

        search(activity, "nothing like it");
        assertEquals("Search", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        AbsListView results = currentList(activity, R.id.lst_topics);
        // A query that matches nothing shows the results list's empty view.
        StubServer.await(() -> results.getEmptyView().getVisibility() == View.VISIBLE, 10000);
        assertEquals("Results for \"nothing like it\"", ((TextView) activity.findViewById(R.id.txt_query)).getText().toString());

        // This is the ko alias of Mina Ryu, so the search finds the topic by alias and not by
        // name.
        search(activity, "류미나");
        StubServer.await(() -> names(results.getAdapter()).equals(List.of("Mina Ryu")), 10000);
        // A query is taken once the list has stopped loading (its next, empty page included).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StubServer.await(() -> activity.findViewById(R.id.pnl_progress).getVisibility() != View.VISIBLE, 10000);

        // Lowercase "harbor" is expected to find "Blue Harbor", so a name matches on one of its
        // words, without regard to case.
        search(activity, "harbor");
        StubServer.await(() -> names(results.getAdapter()).equals(List.of("Blue Harbor")), 10000);
    }

    @Test
    public void recentTopicsAreListedNewestFirstAfterARestart() throws Exception {
        // The static cache can outlive an earlier test, so it is cleared before loadRecentTopics
        // runs.
        forgetRecentTopics();
        // What NewKlipFragment does with the topics of a posted klip.
        RecentTopics.loadRecentTopics();
        // The topics are added in this order, so the expected newest-first list is the reverse:
        // Lumen, Paper Moon, Starlight.
        for (String id : new String[] {"t-starlight", "t-paper-moon", "t-lumen"}) {
            RecentTopics.addRecentTopic(Requests.<Topic>await(callback -> ApiClient.getService(TopicRepository.class)
                    .loadTopic(id, MinimalTopic.declairedFields(), callback)));
        }
        // The store is only scheduled, so five seconds of main-looper time let it run before the
        // cache is cleared to act out the restart.
        RecentTopics.scheduleStore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        forgetRecentTopics();

        // A picker with no selected topics opens on "Recent", whose grid must now be read back
        // from storage.
        Activity activity = Robolectric.buildActivity(TopicPickerActivity.class,
                TopicPickerActivity.createIntent(context, new SelectedTopics(Collections.emptyList()))).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager_topics);
        assertEquals("Recent", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        AbsListView grid = currentList(activity, R.id.grid);
        StubServer.await(() -> grid.getAdapter().getCount() == 3, 10000);
        assertEquals(List.of("Lumen Entertainment", "Paper Moon", "Starlight"), names(grid.getAdapter()));
    }

    // ---------------------------------------------------------------------------------------
    // Rules the jobs rest on
    // ---------------------------------------------------------------------------------------

    @Test
    public void aFailedFollowLeavesTheTopicUnfollowed() {
        TopicTabsActivity activity = Robolectric.buildActivity(TopicTabsActivity.class,
                TopicTabsActivity.createIntent(context, "kpop")).setup().get();
        AbsListView grid = currentList(activity, R.id.grid);
        StubServer.await(() -> grid.getAdapter().getCount() == 5, 10000);

        // Signed out: the server refuses the follow.
        tap(grid, 0);
        StubServer.await(() -> activity.findViewById(R.id.view_progress) == null, 10000);
        assertTrue(Toasts.shown(R.string.err_follow));
        // Neither the subscription nor the mark may remain after the refusal.
        assertFalse(AuthManager.getInstance().isSubscribed(((Topic) grid.getAdapter().getItem(0)).getId()));
        assertEquals(View.GONE, mark(grid, 0));
    }

    @Test
    public void followedTopicsTabComesWithTheSignInAndSaysWhenEmpty() {
        Activity activity = Robolectric.buildActivity(TopicPickerActivity.class,
                TopicPickerActivity.createIntent(context, new SelectedTopics(Collections.emptyList()))).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager_topics);
        assertEquals(-1, titles(pager).indexOf("Following"));

        Accounts.signUp("Bob", "bob@example.com");
        // Signing in while the picker is open must add the "Following" tab without rebuilding the
        // activity.
        StubServer.await(() -> titles(pager).contains("Following"), 10000);
        pager.setCurrentItem(titles(pager).indexOf("Following"));
        AbsListView grid = currentList(activity, R.id.grid);
        View root = (View) grid.getParent();
        // A fresh account follows nothing, so the empty-message panel must appear with its title.
        StubServer.await(() -> root.findViewById(R.id.pnl_empty_message).getVisibility() == View.VISIBLE, 10000);
        assertEquals("You don't follow any topics yet.",
                ((TextView) root.findViewById(R.id.txt_empty_message_title)).getText().toString());
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private static void search(Activity activity, String query) {
        EditText box = activity.findViewById(R.id.edt_search_topics);
        box.setText(query);
        // Fires the keyboard's search action, as pressing the search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The list of the tab on screen. */
    private static AbsListView currentList(Activity activity, int listId) {
        ViewPager pager = activity.findViewById(R.id.pager_topics);
        // Idles first so pending fragment transactions run and the page's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        // For a fragment pager adapter, instantiateItem returns the fragment already made for that
        // position, so its view is the page on screen.
        View page = ((android.support.v4.app.Fragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem())).getView();
        AbsListView list = page.findViewById(listId);
        // Fails when the page has no view with listId.
        assertTrue(list != null);
        return list;
    }

    private static void tap(AbsListView list, int position) {
        // The row is built by the adapter and passed as the clicked view, with the position as id,
        // so the tap works even if the list never laid that row out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The following mark of a topic, as its row is drawn now. */
    private static int mark(AbsListView grid, int position) {
        // Idles first so a pending notification lands before the row is rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.img_following).getVisibility();
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Topic) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** As after a restart of the app: the recent topics are read again from the preferences. */
    private static void forgetRecentTopics() throws Exception {
        // Works by field name, so renaming recentTopicsCache makes this throw
        // NoSuchFieldException.
        Field cache = RecentTopics.class.getDeclaredField("recentTopicsCache");
        cache.setAccessible(true);
        // The receiver is null because the field is static; a null cache makes the next load read
        // the preferences again.
        cache.set(null, null);
    }
}
