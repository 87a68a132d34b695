/*
 * Robolectric tests for the klips tab screen, reached either from MainActivity's navigation list
 * or by launching KlipTabsActivity with a category intent. setUp starts the StubServer before each
 * test, so every activity built here loads its klips from it. Each test reads the ViewPager's page
 * titles and current item, then uses awaitKlips to collect what the visible tab has loaded.
 * awaitKlips polls the tab fragment's child pages until the page marked user-visible has a
 * non-empty grid adapter.
 */
package com.ellenor.allklips.klip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenor.allklips.MainActivity;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.testing.StubServer;
import com.etsy.android.grid.StaggeredGridView;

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
 * The Klips section: the "all" tab and a tab per category, each with its category's klips.
 */
@RunWith(RobolectricTestRunner.class)
public class KlipTabsFragmentTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void klipsSectionListsAllKlipsAndEachCategorysOwn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = activity.findViewById(R.id.list_nav_menu);
        // Position 2 of the navigation list is the row expected to open the tabs fragment. Idling
        // the main looper runs the posted fragment transaction, so pnl_content holds that fragment
        // on the next line.
        shadowOf(rows).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.pnl_content);
        ViewPager pager = tabs.getView().findViewById(R.id.pager_lists);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        // The "All" tab comes first and is followed by the five categories in this fixed order, so
        // each tab's index is its position in this list.
        assertEquals("[All, K-Pop, Drama, Movie, Variety, Etc]", titles.toString());
        // The "All" tab lists every klip the stub server serves, which is 6.
        assertEquals(6, awaitKlips(tabs).size());
        // A row's heart sits at the end of its love count, not above it.
        shadowOf(Looper.getMainLooper()).idle();
        // getCompoundDrawablesRelative returns the drawables in start, top, end, bottom order.
        // Index 1 must be empty and index 2 set, and the first txt_love row found is the one
        // checked.
        Drawable[] love = ((TextView) tabs.getView().findViewById(R.id.txt_love)).getCompoundDrawablesRelative();
        assertNull(love[1]);
        assertNotNull(love[2]);

        // The tab strip, in the header bar, switches to the Drama tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.getHeaderBarView().getChildAt(1)).getChildAt(0);
        // Tab child 2 is the third tab, Drama, which matches the pager index 2 asserted after the
        // looper runs the page change.
        strip.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        List<Klip> drama = awaitKlips(tabs);
        assertEquals(1, drama.size());
        // Drama holds a single klip in the stub data, so the shown page must switch its content
        // and not keep the "All" list.
        assertEquals("k-official-4", drama.get(0).id);
    }

    @Test
    public void categoryIntentOpensItsTabAndAnUnknownCategoryOpensAll() {
        // "movie" matches the fourth tab, so the pager must open on index 3. "opera" below matches
        // no category, and the screen falls back to index 0, "All".
        ActivityController<KlipTabsActivity> movieScreen = Robolectric.buildActivity(KlipTabsActivity.class,
                KlipTabsActivity.createIntent(RuntimeEnvironment.getApplication(), "movie")).setup();
        FragmentActivity movie = movieScreen.get();
        Fragment tabs = movie.getSupportFragmentManager().findFragmentById(R.id.pnl_content);
        assertEquals(3, ((ViewPager) tabs.getView().findViewById(R.id.pager_lists)).getCurrentItem());
        assertEquals("k-official-5", awaitKlips(tabs).get(0).id);
        // Recreated, as on rotation, the screen keeps its tab strip under the toolbar.
        assertEquals(2, movieScreen.recreate().get().getHeaderBarView().getChildCount());

        FragmentActivity unknown = Robolectric.buildActivity(KlipTabsActivity.class,
                KlipTabsActivity.createIntent(RuntimeEnvironment.getApplication(), "opera")).setup().get();
        tabs = unknown.getSupportFragmentManager().findFragmentById(R.id.pnl_content);
        assertEquals(0, ((ViewPager) tabs.getView().findViewById(R.id.pager_lists)).getCurrentItem());
        assertEquals(6, awaitKlips(tabs).size());
    }

    /** The klips of the shown tab, once it has loaded them. */
    private static List<Klip> awaitKlips(Fragment tabs) {
        // The list is created outside the lambda so the lambda can capture it. It is cleared on
        // every poll so repeated attempts don't add the same klips twice.
        List<Klip> klips = new ArrayList<>();
        StubServer.await(() -> {
            klips.clear();
            for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
                // Pages the pager keeps off screen are also child fragments. The user-visible hint
                // selects only the shown tab, and null entries or pages without a view yet are
                // skipped.
                if (page != null && page.getUserVisibleHint() && page.getView() != null) {
                    StaggeredGridView grid = page.getView().findViewById(R.id.staggered_grid);
                    ListAdapter adapter = grid.getAdapter();
                    // The adapter stays null until the page has loaded, and such a page adds
                    // nothing.
                    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                        klips.add((Klip) adapter.getItem(i));
                    }
                }
            }
            // An empty list means the shown tab has not loaded yet, so polling goes on.
            return !klips.isEmpty();
        }, 10000);
        return klips;
    }
}
