/*
 * The signed-in user is taken from AuthManager in onCreate, and an event handler is registered
 * there for the fragment's whole life. onCreateView builds the three tabs and their pager.
 * onViewCreated then calls updateTabs, which sets each tab's count supplier, binds the header and
 * has the adapter redraw the count badges. Account events and unfollowed topics reach the fragment
 * through the handler's callbacks. updateTabs ignores them while there is no adapter or user.
 */
package com.ellenor.allklips.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.app.AkFragment;
import com.ellenor.allklips.common.app.EntryPagerAdapter;
import com.ellenor.allklips.common.app.TabInfo;
import com.ellenor.allklips.common.holder.IntHolder;
import com.ellenor.allklips.common.holder.LabeledFlag;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.AttachedFragmentPredicate;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.HeaderScrollView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's own profile: the header of UserProfileFragment with the user's counts, over
 * the tabs "my klips", "loved klips" and "following topics". Each tab holds the count shown for it.
 */
public class ProfileFragment extends AkFragment {
    /**
     * Read once in onCreate; updateTabs reads counts from whatever user holds when it runs.
     */
    User user;
    /**
     * Null until onCreateView, which updateTabs checks before touching any tab.
     */
    ProfilePagerAdapter pagerAdapter;
    private ProfileEventHandler eventHandler;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * A count as shown: never below zero.
     */
    static int badgeCount(int count) {
        // For example, a count of -2 is shown as 0, and 12 stays 12.
        return Math.max(0, count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = AuthManager.getInstance().user;
        eventHandler = new ProfileEventHandler(this);
        // Events can arrive before onCreateView or after the view is gone, since the handler stays
        // registered from here until onDestroy.
        eventHandler.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frg_profile, container, false);

        ViewPager pager = ViewUtils.findViewById2(root, R.id.profile_pager_lists);

        // The order sets the positions the callers use: 1 is loved klips, 2 following topics.
        List<ProfileTab> tabs = new ArrayList<>();
        tabs.add(new ProfileTab("my_klips", R.string.my_klips, MyKlipsFragment.newInstance()));
        tabs.add(new ProfileTab("loved_klips", R.string.loved_klips,
                LovedKlipsFragment.newInstance()));
        tabs.add(new ProfileTab("following_topics", R.string.following_topics,
                FollowingTopicListFragment.newInstance()));
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), tabs);
        pager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabStrip = ViewUtils.findViewById2(root, R.id.profile_tabs);
        // The layout's root must be a HeaderScrollView for the cast that follows; the pager
        // becomes its scrolling content.
        tabStrip.setViewPager(pager);
        ((HeaderScrollView) root).setContent(pager);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Before this point getView() is null, so the adapter's refresh could not reach the badge
        // views.
        updateTabs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate, ending event delivery.
        eventHandler.unregister();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The klip tabs open the klip detail from this fragment, so its result is passed on.
        UserProfileFragment.passResultToTabs(this, requestCode, resultCode, data);
    }

    /**
     * Takes the counts of the tabs from user and shows them with the rest of the header.
     */
    void updateTabs() {
        // The lambdas capture this local, so they keep reading the same User object even if the
        // field is later replaced, until updateTabs runs again.
        final User user = this.user;
        if (user == null || pagerAdapter == null) {
            return;
        }
        // The topic count is fixed now, while klips and loves are read from user each time a
        // supplier is called. For example, 3 subscriptions give 3, and a null list gives 0.
        final int topicCount = user.subscriptions == null ? 0 : user.subscriptions.size();
        pagerAdapter.getEntry(0).countSupplier = () -> user.nKlips;
        pagerAdapter.getEntry(1).countSupplier = () -> user.nLoves;
        pagerAdapter.getEntry(2).countSupplier = () -> topicCount;
        // The header is bound first; the adapter refresh that follows redraws the three badges
        // from the new suppliers.
        UserProfileFragment.bindHeader(this, user);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * A tab with the count shown for it in the header.
     */
    public static final class ProfileTab extends TabInfo {
        /**
         * Returns 0 until updateTabs sets a supplier.
         */
        public CountSupplier countSupplier = () -> 0;

        ProfileTab(String tabName, int tabTitleRes, Fragment fragment) {
            super(tabName, tabTitleRes, fragment);
        }
    }

    /**
     * Gives the count shown for a tab each time the badges are drawn.
     */
    public interface CountSupplier {
        int get();
    }

    final class ProfilePagerAdapter extends EntryPagerAdapter<ProfileTab> {

        ProfilePagerAdapter(FragmentManager fm, List<ProfileTab> tabs) {
            super(fm, tabs);
        }

        @Override
        public String getAnalyticsName() {
            return "profile";
        }

        /**
         * Also shows the tabs' counts again.
         */
        @Override
        public void notifyDataSetChanged() {
            // getView() here is the enclosing fragment's, since the adapter is an inner class; no
            // view means the badges are skipped.
            super.notifyDataSetChanged();
            View root = getView();
            if (root != null) {
                // The i-th count view belongs to the i-th tab, so this order must match the tab
                // order in onCreateView.
                int[] countViews = {R.id.txt_count_my_klips, R.id.txt_count_loved_klips,
                        R.id.txt_count_following_topics};
                for (int i = 0; i < countViews.length; i++) {
                    ViewUtils.setBadgeCount(ViewUtils.findViewById2(root, countViews[i]),
                            getEntry(i).countSupplier.get());
                }
            }
        }
    }

    private static final class ProfileEventHandler
            extends AttachedFragmentPredicate<ProfileFragment> {
        ProfileEventHandler(ProfileFragment fragment) {
            super(fragment);
        }

        @Subscribe
        public void onAccountEvent(IntHolder event) {
            // Every account event is handed on, whatever its value, in a new
            // ProfileRefreshCallback.
            ifPresent(new ProfileRefreshCallback(event));
        }

        @Subscribe
        public void onSubscription(LabeledFlag flag) {
            // An unfollowed topic leaves one topic fewer.
            if (!flag.enabled) {
                ifPresent(ProfileTabUpdateCallback.getInstance());
            }
        }
    }
}
