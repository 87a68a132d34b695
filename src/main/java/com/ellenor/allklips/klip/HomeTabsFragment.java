/*
 * Hosts the home screen's four tabs in a ViewPager with a tab strip, a quick-return header and a
 * new-klip button: timeline, featured, following topics and recommended topics. It keeps a Bundle
 * of refresh-pending flags that the timeline and following-topics tabs read and clear by name. The
 * tab strip is inflated apart from the layout and handed to a ViewSelectionListener in whichever
 * of onCreateView or setSelectionListener runs second. Activity results go to every added child
 * first, and request 3333 then goes to the add-klip listener. A bus handler runs
 * TabsRefreshPendingAction on every LabeledFlag event.
 */
package com.ellenor.allklips.klip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.astuetz.PagerSlidingTabStrip;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.AkFragment;
import com.ellenor.allklips.common.app.ScrollHost;
import com.ellenor.allklips.common.app.TabInfo;
import com.ellenor.allklips.common.app.TabPagerAdapter;
import com.ellenor.allklips.common.app.ViewSelectable;
import com.ellenor.allklips.common.app.ViewSelectable.ViewSelectionListener;
import com.ellenor.allklips.common.holder.LabeledFlag;
import com.ellenor.allklips.common.util.AddKlipClickListener;
import com.ellenor.allklips.common.util.AttachedFragmentPredicate;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.HeaderScrollListener;
import com.ellenor.allklips.common.widget.PagerScrollController;
import com.ellenor.allklips.common.widget.QuickReturnHeaderScrollView;
import com.ellenor.allklips.featured.FeaturedFragment;
import com.ellenor.allklips.profile.FollowingTopicListFragment;
import com.ellenor.allklips.profile.RecommendedTopicListFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class HomeTabsFragment extends AkFragment implements ScrollHost, ViewSelectable {

    /**
     * These keys must match the strings the tab fragments pass to isRefreshPending and
     * clearRefreshPending.
     */
    private static final String HOME_FRAGMENT = "HomeFragment";
    private static final String FOLLOWING_TOPIC_LIST_FRAGMENT = "FollowingTopicListFragment";

    private HomeTabsEventHandler eventHandler;
    private HeaderScrollListener headerScrollListener;
    private AddKlipClickListener addKlipClickListener;

    /**
     * Created on the first onViewCreated and kept while the instance lives, so flags survive view
     * recreation. The refresh-pending methods must not run before that first onViewCreated.
     */
    private Bundle tabState;

    /**
     * Not part of this fragment's layout. It is passed to the selection listener instead.
     */
    PagerSlidingTabStrip tabStrip;
    private ViewSelectionListener tabsListener;
    private ScrollCallback scrollCallback;

    public static HomeTabsFragment newInstance() {
        return new HomeTabsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHandler = new HomeTabsEventHandler(this);
        eventHandler.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabStrip = (PagerSlidingTabStrip) inflater.inflate(R.layout.pnl_tabs, container, false);
        // If a listener arrived before the view, it gets the strip now and the stored reference is
        // dropped.
        if (applyTabStrip(tabStrip, tabsListener)) {
            tabsListener = null;
        }

        return inflater.inflate(R.layout.frg_home_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This fragment is the host, so results for request 3333 come back through
        // onActivityResult below.
        addKlipClickListener = new AddKlipClickListener(this, getFragmentManager());
        View btnNewKlip = ViewUtils.findViewById2(view, R.id.btn_new_klip);
        btnNewKlip.setOnClickListener(addKlipClickListener);

        headerScrollListener = new HeaderScrollListener(getActivity());
        // Still null if setScrollCallback has not run yet. That method copies any later value in.
        headerScrollListener.scrollCallback = scrollCallback;
        headerScrollListener.attachView(btnNewKlip);

        QuickReturnHeaderScrollView scrollView =
                ViewUtils.findViewById2(view, R.id.pnl_quick_return_scroller);
        scrollView.setOnHeaderScrollListener(headerScrollListener);

        ViewPager pager = ViewUtils.findViewById2(view, R.id.pager_lists);
        List<TabInfo> tabInfos = new ArrayList<TabInfo>();
        tabInfos.add(new TabInfo("timeline", R.string.timeline, HomeFragment.newInstance()));
        tabInfos.add(new TabInfo("ranking", R.string.featured, FeaturedFragment.newInstance()));
        tabInfos.add(new TabInfo("following_topics", R.string.following, FollowingTopicListFragment.newInstance()));
        tabInfos.add(new TabInfo("recommended_topics", R.string.recommended, RecommendedTopicListFragment.newInstance()));

        // This must run before setAdapter. Child tabs read isRefreshPending in their onViewCreated,
        // and tabState would otherwise be null.
        if (tabState == null) {
            tabState = new Bundle();
            // A new Bundle starts with both named tabs set to false. An existing one keeps its
            // flags when the view is recreated.
            setRefreshPending(false);
        }

        // The adapter also serves as the strip's page change listener.
        HomeTabsAdapter tabsAdapter = new HomeTabsAdapter(getChildFragmentManager(), tabInfos, headerScrollListener);
        pager.setAdapter(tabsAdapter);
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(tabsAdapter);

        ViewTreeObserver vto = tabStrip.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new HomeTabsLayoutListener(this));
    }

    @Override
    public final void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
        // Before onViewCreated the value is only stored, and onViewCreated copies it to the header
        // listener.
        if (headerScrollListener != null) {
            headerScrollListener.scrollCallback = scrollCallback;
        }
    }

    @Override
    public final void setSelectionListener(ViewSelectionListener listener) {
        // A listener is stored when the strip is not inflated yet. Passing null clears any
        // listener waiting to be applied.
        if (!applyTabStrip(tabStrip, listener)) {
            tabsListener = listener;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any listener set after this is stored until the next onCreateView applies it.
        tabStrip = null;
        tabsListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventHandler.unregister();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // Null entries are skipped, and only added children get the result.
            if (fragment != null && fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        switch (requestCode) {
            case 3333:
                // Other request codes are only forwarded to the children.
                addKlipClickListener.handleResult(resultCode);
                break;
        }
    }

    public final void setRefreshPending(boolean pending) {
        // Both tabs get the same value. Each clears its own flag through clearRefreshPending, as
        // HomeFragment does in refresh.
        tabState.putBoolean(HOME_FRAGMENT, pending);
        tabState.putBoolean(FOLLOWING_TOPIC_LIST_FRAGMENT, pending);
    }

    public final void clearRefreshPending(String tabName) {
        tabState.putBoolean(tabName, false);
    }

    public final boolean isRefreshPending(String tabName) {
        // A name that was never stored reads as false, the Bundle default.
        return tabState.getBoolean(tabName);
    }

    /**
     * Returns true only when both the listener and the strip are non-null and the listener has
     * been called.
     */
    private static boolean applyTabStrip(View tabStrip, ViewSelectionListener listener) {
        boolean handled = false;
        if (listener != null && tabStrip != null) {
            listener.onSelected(tabStrip);
            handled = true;
        }
        return handled;
    }

    private static final class HomeTabsAdapter extends TabPagerAdapter<TabInfo> {

        public HomeTabsAdapter(FragmentManager fm, List<TabInfo> tabInfos, PagerScrollController scrollController) {
            super(fm, tabInfos, scrollController);
        }

        @Override
        public final String getAnalyticsName() {
            // The name passed to the base adapter for analytics.
            return "home";
        }
    }

    private static final class HomeTabsEventHandler extends
            AttachedFragmentPredicate<HomeTabsFragment> {
        HomeTabsEventHandler(HomeTabsFragment fragment) {
            super(fragment);
        }

        @SuppressWarnings("unused")
        @Subscribe
        public final void onReloadEvent(LabeledFlag event) {
            // The event's content is not read, so every LabeledFlag runs the action. HomeFragment
            // refreshes on the same event.
            ifPresent(TabsRefreshPendingAction.get());
        }
    }
}
