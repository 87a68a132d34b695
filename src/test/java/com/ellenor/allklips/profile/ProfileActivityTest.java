/*
 * Drives the profile screens end to end under Robolectric. Each test first seeds the StubServer
 * through the app's own API (Accounts, Klips, love, follow), then opens ProfileActivity directly
 * or reaches it from another screen, and polls lists and counts until they match. One's own
 * profile is a ProfileFragment and another user's a UserProfileFragment; both are found under the
 * tag contentFragment, and their tabs are read through the ViewPager's EntryPagerAdapter. Love
 * toggles go through a real KlipDetailActivity whose result is parcelled and handed back to the
 * profile, as Android would deliver it.
 */
package com.ellenor.allklips.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenor.allklips.MainActivity;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.app.EntryPagerAdapter;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.klip.KlipDetailActivity;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Klips;
import com.ellenor.allklips.testing.Requests;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Views;
import com.ellenor.allklips.topic.TopicTabsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One's own profile and another user's, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * These emails double as sign-in names, and accounts made with them use Accounts.PASSWORD.
     */
    private static final String ALICE = "alice@example.com";
    private static final String BOB = "bob@example.com";

    @Before
    public void setUp() {
        // Runs before every test, so each test seeds its own users, klips, loves and follows
        // before it builds any screen.
        StubServer.start();
    }

    // ---------------------------------------------------------------------------------------
    // The jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void ownProfileFromDrawerShowsCountsAndPagesTabs() {
        Accounts.signUp("Alice", ALICE);
        Klip first = Klips.post("klip 0");
        // Posts klip 1 to klip 24, so with the first klip Alice owns 25, one more than a page.
        for (int i = 1; i < 25; i++) {
            Klips.post("klip " + i);
        }
        // Loves only the first klip, which makes the loved count 1; the two follows make the topic
        // count 2.
        love(first);
        follow("t-starlight");
        follow("t-lumen");
        Accounts.signIn(ALICE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView navList = main.findViewById(R.id.list_nav_menu);
        // Item 0 of the navigation list is the profile entry; a null view still fires the list's
        // click listener, which starts the next activity.
        navList.performItemClick(null, 0, navList.getAdapter().getItemId(0));
        // open() also asserts that the drawer started ProfileActivity and not some other screen.
        ProfileFragment profile = (ProfileFragment) open(shadowOf(main).getNextStartedActivity())
                .getSupportFragmentManager().findFragmentByTag("contentFragment");

        // The header values are checked without waiting, so they must be set by the time setup()
        // returns.
        assertEquals("Alice", text(profile.getView(), R.id.txt_name));
        assertEquals("25", text(profile.getView(), R.id.txt_count_my_klips));
        assertEquals("1", text(profile.getView(), R.id.txt_count_loved_klips));
        assertEquals("2", text(profile.getView(), R.id.txt_count_following_topics));
        // A page is 24 klips: the 25th comes with the next page.
        awaitTab(profile, 0, 25);
        // In one's own profile, tab 1 lists loved klips and tab 2 followed topics.
        awaitTab(profile, 1, 1);
        awaitTab(profile, 2, 2);
    }

    @Test
    public void anotherUsersProfileFromKlipAuthorListsTheirs() {
        Accounts.signUp("Alice", ALICE);
        Klip klip = Klips.post("hello from Alice");
        follow("t-lumen");
        Accounts.signUp("Bob", BOB);

        // Bob is signed in here, so the detail screen shows Alice's klip to another user.
        KlipDetailActivity detail = Robolectric.buildActivity(KlipDetailActivity.class,
                KlipDetailActivity.createIntentWithId(RuntimeEnvironment.getApplication(), klip.id))
                .setup().get();
        // The detail screen loads the klip asynchronously; the author's name shows that it has
        // arrived and that txt_name can be tapped.
        StubServer.await(() -> "Alice".equals(text(detail.getWindow().getDecorView(), R.id.txt_name)),
                10000);
        detail.findViewById(R.id.txt_name).performClick();
        // Tapping the author opens ProfileActivity with a UserProfileFragment, not the own-profile
        // fragment.
        UserProfileFragment fragment = userProfile(open(shadowOf(detail).getNextStartedActivity()));

        StubServer.await(() -> "Alice".equals(text(fragment.getView(), R.id.txt_name)), 10000);
        ViewPager pager = fragment.getView().findViewById(R.id.profile_pager_lists);
        AbsListView klips = awaitTab(pager, 0, 1);
        // The list's item is matched by id, since it is a new Klip object from the server and not
        // the one posted here.
        assertEquals(klip.id, ((Klip) klips.getItemAtPosition(0)).id);
        // In another user's profile, topics are tab 1, whereas one's own profile keeps them at tab
        // 2.
        AbsListView topics = awaitTab(pager, 1, 1);
        assertEquals("t-lumen", ((Topic) topics.getItemAtPosition(0)).getId());
    }

    @Test
    public void unknownUserShowsItsMessage() {
        Accounts.signUp("Bob", BOB);
        // "nobody" belongs to no account, so the profile request fails.
        ProfileActivity activity = open(ProfileActivity.createIntentForUser(
                RuntimeEnvironment.getApplication(), "nobody"));

        String message = activity.getString(R.string.err_load_data);
        // Passes once any view in the window shows err_load_data, whichever view shows it.
        StubServer.await(() -> Views.findText(activity.getWindow().getDecorView(), message) != null,
                10000);
    }

    // ---------------------------------------------------------------------------------------
    // The rules they rest on
    // ---------------------------------------------------------------------------------------

    @Test
    public void emptyTabsShowTheirTextAndTheTopicsAction() {
        Accounts.signUp("Bob", BOB);
        // createIntent without a user id opens one's own profile.
        ProfileActivity activity = open(ProfileActivity.createIntent(RuntimeEnvironment.getApplication()));
        ProfileFragment profile = ownProfile(activity);

        // Bob has no klips and follows no topics, so both tabs reach the empty state.
        View klips = awaitEmptyTab(profile, 0);
        assertEquals(activity.getString(R.string.no_klips), text(klips, R.id.txt_empty_message_title));
        View topics = awaitEmptyTab(profile, 2);
        assertEquals(activity.getString(R.string.no_follow_topics),
                text(topics, R.id.txt_empty_message_title));
        // Only the topics tab's empty action is tapped; it has to start TopicTabsActivity.
        topics.findViewById(R.id.btn_empty_message_action).performClick();
        assertEquals(TopicTabsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lovingInDetailKeepsOwnKlipButUnlovingDropsItFromLoved() {
        Accounts.signUp("Alice", ALICE);
        Klip loved = Klips.post("loved one");
        love(loved);
        Klips.post("newest one");
        // Only a verified user may love a klip.
        Accounts.verify(ALICE);
        ProfileActivity activity = open(ProfileActivity.createIntent(RuntimeEnvironment.getApplication()));
        ProfileFragment profile = ownProfile(activity);

        // Loving one's own klip leaves it among "my klips".
        AbsListView mine = awaitTab(profile, 0, 2);
        // Item 0 is "newest one", which has no loves, so the toggle loves it: loveCount goes from
        // 0 to 1 and the tab still holds 2 klips.
        toggleLoveInDetail(activity, mine, 0);
        assertEquals(2, mine.getAdapter().getCount());
        assertTrue(((Klip) mine.getItemAtPosition(0)).isLovedByMe);
        assertEquals(1, ((Klip) mine.getItemAtPosition(0)).loveCount);

        // Unloving one drops it from "loved klips" and lowers the count there.
        AbsListView lovedList = awaitTab(profile, 1, 1);
        // The one loved klip is already loved, so the toggle unloves it and the tab must drop it:
        // 1 becomes 0 in the list and in the header.
        toggleLoveInDetail(activity, lovedList, 0);
        assertEquals(0, lovedList.getAdapter().getCount());
        assertEquals("0", text(profile.getView(), R.id.txt_count_loved_klips));
    }

    @Test
    public void detailResultReachesAnotherUsersKlips() {
        Accounts.signUp("Alice", ALICE);
        Klips.post("hello from Alice");
        // Read while Alice is still signed in; Bob's sign-up below switches AuthManager to Bob.
        String aliceId = AuthManager.getInstance().getUserId();
        Accounts.signUp("Bob", BOB);
        // Bob is verified so that his love is accepted on Alice's klip.
        Accounts.verify(BOB);
        ProfileActivity activity = open(ProfileActivity.createIntentForUser(
                RuntimeEnvironment.getApplication(), aliceId));
        UserProfileFragment fragment = userProfile(activity);
        // The fragment builds its view only after the user loads, so the pager is looked up only
        // once the view exists.
        StubServer.await(() -> fragment.getView() != null, 10000);

        AbsListView klips = awaitTab((ViewPager) fragment.getView().findViewById(R.id.profile_pager_lists),
                0, 1);
        toggleLoveInDetail(activity, klips, 0);
        // 0 becomes 1 only if the detail result updated this other user's list, because
        // parcelled() gave the detail screen a separate Klip.
        assertEquals(1, ((Klip) klips.getItemAtPosition(0)).loveCount);
    }

    @Test
    public void unfollowingTopicLowersItsCount() {
        Accounts.signUp("Alice", ALICE);
        follow("t-starlight");
        follow("t-lumen");
        Accounts.signIn(ALICE);
        ProfileFragment profile = ownProfile(open(ProfileActivity.createIntent(
                RuntimeEnvironment.getApplication())));
        assertEquals("2", text(profile.getView(), R.id.txt_count_following_topics));

        // The unfollow goes through AuthManager, not the UI, and the header must follow it without
        // reopening the screen.
        Requests.<Boolean>await(callback -> AuthManager.getInstance().unsubscribe("t-lumen", callback));

        assertEquals("1", text(profile.getView(), R.id.txt_count_following_topics));
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private static void love(Klip klip) {
        // Requests.await blocks until the callback answers, so the love is stored before the test
        // goes on.
        Requests.<Boolean>await(callback -> ApiClient.getService(KlipApi.class).loveKlip(klip.id, callback));
    }

    private static void follow(String topicId) {
        Requests.<Boolean>await(callback -> AuthManager.getInstance().subscribe(topicId, callback));
    }

    private static ProfileActivity open(Intent intent) {
        // Refuses intents for any other screen, so a wrong navigation fails here and not at a
        // later cast.
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private static ProfileFragment ownProfile(ProfileActivity activity) {
        // This cast throws ClassCastException when the screen shows another user's profile;
        // userProfile is the matching lookup.
        return (ProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("contentFragment");
    }

    private static UserProfileFragment userProfile(ProfileActivity activity) {
        return (UserProfileFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("contentFragment");
    }

    private static AbsListView awaitTab(ProfileFragment profile, int position, int count) {
        return awaitTab((ViewPager) profile.getView().findViewById(R.id.profile_pager_lists),
                position, count);
    }

    /** Shows the tab at position and returns its list once it holds count items. */
    private static AbsListView awaitTab(ViewPager pager, int position, int count) {
        // false skips the smooth-scroll animation, so the page switch happens at once.
        pager.setCurrentItem(position, false);
        // The test relies on getItem returning the very fragment the pager shows, because it waits
        // on that fragment's view.
        Fragment tab = ((EntryPagerAdapter<?>) pager.getAdapter()).getItem(position);
        StubServer.await(() -> tab.getView() != null, 10000);
        // Topic tabs keep their list in R.id.grid, klip tabs in R.id.staggered_grid.
        AbsListView list = tab.getView().findViewById(
                tab instanceof AbsTopicListFragment ? R.id.grid : R.id.staggered_grid);
        // Waits for an exact count: with 25 klips a 24-item first page doesn't pass until the
        // second page arrives, and a list above or below count never passes.
        StubServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count,
                10000);
        return list;
    }

    /** Shows the tab at position and returns its view once it shows its empty message. */
    private static View awaitEmptyTab(ProfileFragment profile, int position) {
        // Waiting for 0 items first makes sure the tab's list and its adapter exist before the
        // empty panel is checked.
        awaitTab(profile, position, 0);
        View view = profile.pagerAdapter.getItem(position).getView();
        StubServer.await(() -> view.findViewById(R.id.pnl_empty_message).getVisibility() == View.VISIBLE,
                10000);
        return view;
    }

    /**
     * Taps the klip at position in list, presses its love button in the detail screen and goes
     * back, so the profile gets the detail screen's result.
     */
    private static void toggleLoveInDetail(ProfileActivity activity, AbsListView list, int position) {
        // A null view still runs the list's item listener, which starts the detail screen from the
        // profile.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The parcelled copy keeps the detail screen from changing the Klip that the list holds;
        // otherwise the list would look updated even without a result.
        KlipDetailActivity detail = Robolectric.buildActivity(KlipDetailActivity.class,
                parcelled(intent)).setup().get();
        // The love label's text is kept so the wait below can tell when the server's answer has
        // reached the screen.
        String before = text(detail.getWindow().getDecorView(), R.id.txt_love);
        detail.findViewById(R.id.btn_love).performClick();
        StubServer.await(() -> !before.equals(text(detail.getWindow().getDecorView(), R.id.txt_love)),
                10000);
        // Finishing first lets the detail screen's result code and intent be read before they are
        // handed back.
        detail.finish();
        // The result is parcelled too, so the profile must apply the returned klip instead of
        // sharing an object with the detail screen.
        shadowOf(activity).receiveResult(intent, shadowOf(detail).getResultCode(),
                parcelled(shadowOf(detail).getResultIntent()));
    }

    /** A copy of the intent as another activity gets it: its klip is another object. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Writing leaves the parcel positioned at its end, so it is rewound before the intent
            // is read back.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // Returns the parcel to its pool even when reading fails.
            parcel.recycle();
        }
    }

    private static String text(View root, int id) {
        // Yields null instead of throwing when the root or the view is missing, so await
        // conditions can poll before the screen exists.
        TextView view = root == null ? null : root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
