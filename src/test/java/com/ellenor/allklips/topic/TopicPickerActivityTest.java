/*
 * Drives TopicPickerActivity, the compose screen's topic picker, under Robolectric against
 * ApiServer. setUp resets the server, signs up and verifies a user, and follows t-starlight on the
 * server so the following tab lists it. It then adds t-night-garden to RecentTopics for the recent
 * tab. Tests tap topics in the tabs through tap, check the chips in pnl_tags and read the result
 * intent with TopicPickerActivity.getSelectedTopics and getSelectedCategory. The chosen category
 * comes from the chosen topics when they give one; otherwise a dialog asks for it.
 */
package com.ellenor.allklips.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.UserRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Requests;
import com.ellenor.allklips.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.client.Response;

/**
 * The topic picker of the compose screen, as Erin (verified), who follows Starlight and recently
 * posted about Night Garden.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicPickerActivityTest {
    /**
     * Set in setUp and used by open and by the string lookup in asksForCategoryTheTopicsDoNotGive.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StubServer.start();
        Accounts.signUp("Erin", "erin@example.com");
        Accounts.verify("erin@example.com");
        // The follow is made through the API directly, so the picker's following tab has a topic
        // to list when it loads.
        Requests.<Response>await(cb -> ApiClient.getService(UserRepository.class).followTopic("t-starlight", cb));
        // Recent topics are loaded before the entry is added, and the entry then joins the loaded
        // list.
        RecentTopics.loadRecentTopics();
        RecentTopics.addRecentTopic(new MinimalTopic("t-night-garden", "Night Garden", "night-garden",
                null, null, new String[] {"drama"}, null, null));
    }

    @Test
    public void picksRecentFollowedAndSearchedTopics() {
        TopicPickerActivity picker = open();
        tap(picker, "recent", "t-night-garden");
        tap(picker, "following", "t-starlight");
        EditText search = picker.findViewById(R.id.edt_search_topics);
        search.setText("blue");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search tab is filled only after the editor's search action sends the query; tap
        // waits for the result list.
        tap(picker, "search", "t-blue-harbor");
        // One chip per tapped topic: three taps give three chips.
        assertEquals(3, chips(picker).getChildCount());

        // Night Garden is removed again with its chip's button.
        chip(picker, "Night Garden").findViewById(R.id.btn_delete).performClick();
        // Removing the t-night-garden chip leaves two, so the result below holds only t-starlight
        // and t-blue-harbor.
        assertEquals(2, chips(picker).getChildCount());

        shadowOf(picker).clickMenuItem(R.id.menu_done);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Set<String> ids = new HashSet<>();
        for (MinimalTopic topic : TopicPickerActivity.getSelectedTopics(shadowOf(picker).getResultIntent()).getTopics()) {
            ids.add(topic.id);
        }
        assertEquals(new HashSet<>(Arrays.asList("t-starlight", "t-blue-harbor")), ids);
        // No category was picked by hand, so kpop here comes from the selected topics.
        assertEquals("kpop", TopicPickerActivity.getSelectedCategory(shadowOf(picker).getResultIntent()).name);
    }

    @Test
    public void asksForCategoryTheTopicsDoNotGive() {
        TopicPickerActivity picker = open();
        // With no topics chosen, done opens a dialog titled category_required instead of
        // finishing.
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.category_required),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        ListView categories = dialog.getListView();
        int drama = 0;
        // This scans the dialog's list for the Drama row; a list without Drama would run past its
        // end and throw.
        while (!"Drama".equals(categories.getItemAtPosition(drama).toString())) {
            drama++;
        }
        // Picking a category in the dialog finishes the picker at once, with that category and an
        // empty topic list.
        categories.performItemClick(categories.getChildAt(drama), drama, drama);
        assertTrue(picker.isFinishing());
        assertEquals("drama", TopicPickerActivity.getSelectedCategory(shadowOf(picker).getResultIntent()).name);
        assertTrue(TopicPickerActivity.getSelectedTopics(shadowOf(picker).getResultIntent()).getTopics().isEmpty());
    }

    private TopicPickerActivity open() {
        // The picker starts with an empty selection, so every chip comes from the test's own taps.
        return Robolectric.buildActivity(TopicPickerActivity.class,
                TopicPickerActivity.createIntent(context, new SelectedTopics(Collections.emptyList()))).setup().get();
    }

    /** Shows the picker's tab and taps the topic in its list once the list has loaded. */
    public static void tap(TopicPickerActivity picker, String tab, String topicId) {
        ViewPager pager = picker.findViewById(R.id.pager_topics);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        int index = 0;
        // Tab titles are matched without regard to case, so "recent" matches a title such as
        // Recent. A missing title runs the index past the last tab and throws.
        while (!tabs.getPageTitle(index).toString().equalsIgnoreCase(tab)) {
            index++;
        }
        pager.setCurrentItem(index);
        Fragment page = tabs.getItem(index);
        // The wait ends once the topic appears in the page's list; until the page has a view or a
        // list, position gives -1.
        StubServer.await(() -> position(page, topicId) >= 0, 10000);
        AdapterView<?> list = list(page.getView());
        int position = position(page, topicId);
        // The list's click listener selects the topic, and the idle after it lets the new chip be
        // added.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(Fragment page, String topicId) {
        AdapterView<?> list = list(page.getView());
        for (int i = 0; list != null && i < list.getCount(); i++) {
            // Every item of the list is expected to be a Topic; the match is on its id.
            if (topicId.equals(((Topic) list.getItemAtPosition(i)).getId())) {
                return i;
            }
        }
        // -1 means the page has no list yet, or the list doesn't yet hold the topic.
        return -1;
    }

    private static AdapterView<?> list(View view) {
        // Depth first, testing the view itself before its children, and returning the first
        // AdapterView found or null.
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static ViewGroup chips(TopicPickerActivity picker) {
        return picker.findViewById(R.id.pnl_tags);
    }

    private static View chip(TopicPickerActivity picker, String name) {
        ViewGroup chips = chips(picker);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Each chip is expected to have a txt_name TextView; its text is compared with the
            // name in full.
            if (name.equals(((TextView) chips.getChildAt(i).findViewById(R.id.txt_name)).getText().toString())) {
                found.add(chips.getChildAt(i));
            }
        }
        // The first chip with the name is returned; with none, get(0) throws
        // IndexOutOfBoundsException.
        return found.get(0);
    }
}
