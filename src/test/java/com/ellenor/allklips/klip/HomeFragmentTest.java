/*
 * Opens MainActivity, finds the HomeFragment among the child fragments of the pnl_content
 * fragment, and checks its staggered grid as StubServer serves it. A signed-in user's timeline is
 * tested for order, pages of 24, pull-to-refresh and paging at the end of the list. The empty
 * timeline is tested for its welcome and its topic button. The signed-out list of all klips is
 * tested up to the point where the user signs in and it is replaced. Robolectric runs no frames,
 * so the touch helpers dispatch MotionEvents by hand and idle the main looper.
 */
package com.ellenor.allklips.klip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ellenor.allklips.MainActivity;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Klips;
import com.ellenor.allklips.testing.Requests;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.topic.TopicTabsActivity;
import com.etsy.android.grid.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The Home section's timeline tab, as the main screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Set by openTimeline; the test reads the screens it starts from here.
     */
    private MainActivity activity;
    /** The timeline tab's view. */
    private View page;

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void timelineShowsFollowedAndOwnKlipsNewestFirstPagesAndRefreshes() throws Exception {
        Accounts.signUp("Mina Fan", "mina.fan@example.com", "secret1");
        // Following Starlight adds her klips to the timeline after the user's own.
        Requests.<Boolean>await(callback -> AuthManager.getInstance().subscribe("t-starlight", callback));
        // One more than a page (24) of her own klips.
        for (int i = 1; i <= 25; i++) {
            Klips.post("klip " + i);
        }

        StaggeredGridView grid = openTimeline();
        // The first page holds 24 of the 25 posts, so "klip 1" is still unloaded.
        StubServer.await(() -> count(grid) == 24, 10000);
        // Newest first: position 0 is "klip 25" and position 23 is 25 − 23, "klip 2".
        assertEquals("klip 25", item(grid, 0).text);
        assertEquals("klip 2", item(grid, 23).text);

        Klips.post("fresh klip");
        // A refresh reloads the first page instead of appending, so "fresh klip" tops the list and
        // the count stays 24.
        pullDown(page.findViewById(R.id.pnl_swipe));
        StubServer.await(() -> "fresh klip".equals(item(grid, 0).text), 10000);
        assertEquals(24, count(grid));

        // Scrolling to the end appends the next page: the rest of hers, then Starlight's.
        for (int i = 0; i < 10 && grid.getLastVisiblePosition() < 20; i++) {
            swipeUp(grid);
        }
        // The refreshed page holds "fresh klip" and "klip 25" to "klip 3". The next page adds
        // "klip 2" and "klip 1", then Starlight's two, giving 24 + 4 = 28 with "klip 1" at 25.
        StubServer.await(() -> count(grid) == 28, 10000);
        assertEquals("klip 1", item(grid, 25).text);
        assertEquals("k-official-2", item(grid, 26).id);
        assertEquals("k-official-1", item(grid, 27).id);
    }

    @Test
    public void emptyTimelineWelcomesTheUserAndOffersTopics() {
        Accounts.signUp("Mina Fan", "mina.fan@example.com", "secret1");

        openTimeline();
        View title = page.findViewById(R.id.txt_empty_message_title);
        StubServer.await(title::isShown, 10000);
        // The welcome title uses the name given at sign-up.
        assertEquals("Welcome, Mina Fan!", ((TextView) title).getText().toString());
        assertTrue(page.findViewById(R.id.txt_empty_message_desc).isShown());

        View findTopics = page.findViewById(R.id.btn_empty_message_action);
        assertEquals("Find topics", ((TextView) findTopics).getText().toString());
        findTopics.performClick();
        Intent topics = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicTabsActivity.class.getName(), topics.getComponent().getClassName());
        // The topic screen opens on the "kpop" category.
        assertEquals("kpop", topics.getStringExtra("initCategoryKey"));
    }

    @Test
    public void signedOutUserSeesAllKlipsUntilSigningIn() {
        StaggeredGridView grid = openTimeline();
        // Signed out, the tab lists all six klips the server holds, newest first.
        StubServer.await(() -> count(grid) == 6, 10000);
        assertEquals("k-official-6", item(grid, 0).id);

        // Signing in refreshes the tab with her (still empty) timeline.
        Accounts.signUp("Mina Fan", "mina.fan@example.com", "secret1");
        // Her new timeline is empty because she follows nothing and has posted nothing.
        StubServer.await(() -> count(grid) == 0, 10000);
    }

    /** Opens the main screen, whose Home section starts on the timeline tab; returns its grid. */
    private StaggeredGridView openTimeline() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment in pnl_content holds the Home tabs as its child fragments.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.pnl_content);
        // Idling lets the pending child fragment transactions run, so the tabs and their views
        // exist before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment tab : tabs.getChildFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) {
                page = tab.getView();
                return page.findViewById(R.id.staggered_grid);
            }
        }
        // No HomeFragment was among the child fragments.
        throw new AssertionError("no timeline tab");
    }

    private static int count(StaggeredGridView grid) {
        ListAdapter adapter = grid.getAdapter();
        // Returns −1 before an adapter is set, so an await for any count, 0 included, cannot pass
        // while the grid is still empty of an adapter.
        return adapter == null ? -1 : adapter.getCount();
    }

    private static Klip item(StaggeredGridView grid, int position) {
        return (Klip) grid.getAdapter().getItem(position);
    }

    /** A finger pushing the list up by most of its height. */
    private static void swipeUp(View view) {
        long time = SystemClock.uptimeMillis();
        // The finger starts 10 px above the bottom edge.
        float x = view.getWidth() / 2f, from = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of one tenth of the way up to y = 20. For a height of 470, the finger
            // starts at 460 and moves 44 px each step, reaching 20 on the tenth.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 100, MotionEvent.ACTION_MOVE, x, from - i * (from - 20) / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_UP, x, 20, 0));
        // Runs the scroll and load callbacks the gesture queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger pulling the list down from its top, as far as a refresh needs. The spinner then
     * animates and, at its end, calls the layout's refresh listener; Robolectric draws no frames to
     * run that animation, so its end is played here.
     */
    private static void pullDown(SwipeRefreshLayout view) throws Exception {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The drag starts 10 px below the top of the layout.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px each take the finger from 10 to 610, far enough to trigger a
            // refresh.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, 610, 0));
        // The layout being in its refreshing state shows the drag passed the refresh distance.
        assertTrue(view.isRefreshing());

        // The refresh listener is held in the private field mListener of SwipeRefreshLayout, so
        // this depends on that field name in the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }
}
