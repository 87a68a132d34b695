/*
 * Drives MainActivity in Robolectric against StubServer, which is started before each test, and
 * checks the navigation drawer through the list_nav_menu ListView and the fragment in pnl_content.
 * clickRow clicks through the shadow list and then drains the main looper, so the section swap has
 * happened before anything is asserted. content and pager read the current section and its
 * ViewPager. The tests that need a signed-in profile header call Accounts.signUp before building
 * the activity; the signed-out test skips it and sees the header GONE.
 */
package com.ellenor.allklips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenor.allklips.klip.HomeTabsFragment;
import com.ellenor.allklips.klip.KlipTabsFragment;
import com.ellenor.allklips.profile.ProfileActivity;
import com.ellenor.allklips.settings.SettingsActivity;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.topic.TopicTabsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The drawer of the main screen: sections, the checked row, kept section state, the profile
 * header and the way to the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** List positions of the rows: the profile header is position 0. */
    private static final int HOME = 1, KLIPS = 2, TOPICS = 3;

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void drawerRowsSwapSectionsAndKeepEachSectionsState() {
        Accounts.signUp("Mina Fan", "mina.fan@example.com", "secret1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView rows = activity.findViewById(R.id.list_nav_menu);

        // With no saved state the activity opens on the home section, and the home row is checked
        // to match.
        assertTrue(content(activity) instanceof HomeTabsFragment);
        assertEquals(HOME, rows.getCheckedItemPosition());

        clickRow(activity, KLIPS);
        assertTrue(content(activity) instanceof KlipTabsFragment);
        assertEquals(KLIPS, rows.getCheckedItemPosition());
        // The instance is kept so that assertSame can later show the klips fragment is reused, not
        // rebuilt, when its row is clicked again.
        Fragment klips = content(activity);
        // Tab 2 serves as the marker of kept state: a newly built ViewPager starts at item 0, so
        // reading 2 later shows the pager state survived the swaps.
        pager(activity).setCurrentItem(2);

        clickRow(activity, TOPICS);
        assertTrue(content(activity) instanceof TopicTabsFragment);
        assertEquals(TOPICS, rows.getCheckedItemPosition());

        clickRow(activity, KLIPS);
        // This checks the same object, not just the same type, so the detour to topics did not
        // replace the klips fragment.
        assertSame(klips, content(activity));
        assertEquals(2, pager(activity).getCurrentItem());

        // Recreated (e.g. rotated), the activity shows the section it showed, on the same tab.
        controller.recreate();
        // recreate builds a new MainActivity, so the old reference would still point at the
        // destroyed one.
        activity = controller.get();
        assertTrue(content(activity) instanceof KlipTabsFragment);
        assertEquals(KLIPS, ((ListView) activity.findViewById(R.id.list_nav_menu)).getCheckedItemPosition());
        assertEquals(2, pager(activity).getCurrentItem());
    }

    @Test
    public void profileHeaderShowsTheUserAndOpensTheProfile() {
        Accounts.signUp("Mina Fan", "mina.fan@example.com", "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View header = activity.findViewById(R.id.pnl_profile);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Mina Fan", ((TextView) header.findViewById(R.id.txt_name)).getText().toString());
        // No photo yet: the default avatar.
        ImageView avatar = header.findViewById(R.id.img_avatar);
        assertEquals(R.drawable.avatar_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // Position 0 is the profile header row; for a signed-in user clicking it starts
        // ProfileActivity.
        clickRow(activity, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void signedOutUserGetsNoProfileHeaderAndTheMenuOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.pnl_profile).getVisibility());
        // Signed out, a click on the header position starts no activity at all.
        clickRow(activity, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Settings is reached through the options menu, not the drawer: a RoboMenuItem with the
        // menu_settings id is passed straight to onOptionsItemSelected.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    private static void clickRow(MainActivity activity, int position) {
        ListView rows = activity.findViewById(R.id.list_nav_menu);
        shadowOf(rows).performItemClick(position);
        // performItemClick only calls the listener. Idling the main looper runs the work the click
        // posted, such as a committed fragment transaction, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.pnl_content);
    }

    private static ViewPager pager(MainActivity activity) {
        // The pager is looked up inside the current section's own view, so it belongs to whichever
        // section is showing; that section's layout must contain pager_lists, or this returns
        // null.
        return content(activity).getView().findViewById(R.id.pager_lists);
    }
}
