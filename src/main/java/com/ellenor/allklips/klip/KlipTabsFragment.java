/*
 * Shows klips in swipeable tabs: first an "all" tab holding an ExploreFragment, then one tab per
 * category from CategoryList, each built only when the pager first needs it. onViewCreated builds
 * the tab list, the TabsPagerAdapter and the quick-return header. The adapter tracks the shown
 * tab, marks pages visible or hidden, and feeds page touches to the HeaderScrollListener. The tab
 * strip is inflated apart from the fragment's view and handed to a ViewSelectionListener from the
 * host. That listener and the scroll callback may each be set before or after the view exists.
 * Activity results are passed down to the child tabs.
 */
package com.ellenor.allklips.klip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.ellenor.allklips.CategoryList;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.app.AkFragment;
import com.ellenor.allklips.common.app.VisibilityAware;
import com.ellenor.allklips.common.app.ScrollHost;
import com.ellenor.allklips.common.app.TouchListenable;
import com.ellenor.allklips.common.app.ViewSelectable;
import com.ellenor.allklips.common.model.Category;
import com.ellenor.allklips.common.util.AddKlipClickListener;
import com.ellenor.allklips.common.util.LazyValue;
import com.ellenor.allklips.common.util.Provider;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.PagerScrollController;
import com.ellenor.allklips.common.widget.QuickReturnHeaderScrollView;
import com.ellenor.allklips.common.widget.HeaderScrollListener;

import java.util.ArrayList;
import java.util.List;

public class KlipTabsFragment
        extends AkFragment
        implements ScrollHost, ViewSelectable {
    /**
     * Argument key for the tab to open first; KlipTabsActivity also uses it as its intent extra.
     */
    static final String ARG_INIT_CATEGORY_KEY = "initCategoryKey";

    /**
     * Defers building a category's list fragment until getItem asks for it; a FragmentPagerAdapter
     * does that only when the fragment manager holds no fragment for that position yet.
     */
    private static final class CategoryFragmentSource extends LazyValue {
        private final String categoryKey;

        @Override
        protected final Object compute() {
            return CategoryKlipListFragment.newInstance(categoryKey);
        }

        CategoryFragmentSource(String categoryKey) {
            this.categoryKey = categoryKey;
        }
    }

    /**
     * One tab's key and title, plus either a ready fragment or a source for one; each constructor
     * sets exactly one of tabFragment and tabSource, and getItem relies on that.
     */
    private static final class TabInfo {
        final String tabKey;
        final CharSequence tabTitle;
        final Fragment tabFragment;
        final Provider<? extends Fragment> tabSource;

        TabInfo(String tabKey, CharSequence tabTitle, Fragment tabFragment) {
            this.tabKey = tabKey;
            this.tabTitle = tabTitle;
            this.tabFragment = tabFragment;
            this.tabSource = null;
        }

        TabInfo(String tabKey, CharSequence tabTitle, Provider<? extends Fragment> tabSource) {
            this.tabKey = tabKey;
            this.tabTitle = tabTitle;
            this.tabSource = tabSource;
            this.tabFragment = null;
        }
    }

    /**
     * Pager adapter over the fixed tab list that also listens for page changes and resets the
     * header scroll controller whenever a page is selected.
     */
    private static final class TabsPagerAdapter
            extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {
        /**
         * -1 means no tab has been shown yet, so the first setPrimaryItem call always counts as a
         * change.
         */
        private int selectedPosition = -1;
        private List<TabInfo> tabs;
        private PagerScrollController headerScroll;

        /**
         * The one tab that setPrimaryItem has marked visible and not yet hidden, or null.
         */
        private VisibilityAware activeTab;

        public TabsPagerAdapter(FragmentManager fm, List<TabInfo> tabs, PagerScrollController headerScroll) {
            super(fm);
            this.tabs = tabs;
            this.headerScroll = headerScroll;
        }

        @Override
        public final void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls setPrimaryItem repeatedly for the same page, so analytics and
            // visibility run only when the position changes; calls for 0, 0 and 2 log "select_tab"
            // twice.
            if (selectedPosition != position) {
                selectedPosition = position;
                TabInfo tab = getTab(position);
                if (tab != null) {
                    Analytics.getInstance().trackEvent("klipList", "select_tab", tab.tabKey);
                }
                // The old tab is hidden before the new one is shown, so at most one tab reports
                // itself visible.
                if (activeTab != null) {
                    activeTab.setVisibleToUser(false);
                    activeTab = null;
                }
                if (object instanceof VisibilityAware) {
                    activeTab = (VisibilityAware) object;
                    activeTab.setVisibleToUser(true);
                }
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object o = super.instantiateItem(container, position);
            // Every page starts hidden, including pages the fragment manager restored; only
            // setPrimaryItem makes one visible.
            if (o instanceof VisibilityAware) {
                ((VisibilityAware) o).setVisibleToUser(false);
            }
            // Pages that accept a touch listener send their touches to headerScroll, the same
            // HeaderScrollListener that is attached to the quick-return panel.
            if (o instanceof TouchListenable) {
                ((TouchListenable) o).setTouchListener(headerScroll);
            }
            return o;
        }

        @Override
        public final Fragment getItem(int position) {
            TabInfo tab = getTab(position);
            // Fixed tabs return their own fragment; the other tabs ask their source.
            return tab.tabFragment != null
                    ? tab.tabFragment
                    : tab.tabSource.get();
        }

        final TabInfo getTab(int position) {
            return tabs.get(position);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return getTab(position).tabTitle;
        }

        @Override
        public final int getCount() {
            return tabs.size();
        }

        @Override
        public final void onPageScrolled(int position, float offset, int offsetPixels) {
            // no action required
        }

        @Override
        public final void onPageSelected(int position) {
            // Each newly selected page starts with the header scroll controller reset.
            headerScroll.reset();
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
            // no action required.
        }
    }

    public static KlipTabsFragment newInstance(String initCategoryKey) {
        KlipTabsFragment result = new KlipTabsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INIT_CATEGORY_KEY, initCategoryKey);
        result.setArguments(args);
        return result;
    }

    /**
     * Inflated in onCreateView but not part of the view it returns; the selection listener
     * receives it, and onDestroyView clears it.
     */
    PagerSlidingTabStrip tabStrip;

    /**
     * Kept so that the HeaderScrollListener built in onViewCreated gets a callback that was set
     * earlier.
     */
    private ScrollCallback headerCallback;
    private HeaderScrollListener quickReturnListener;
    /**
     * A selection listener that arrived while no tab strip existed; onCreateView attaches it and
     * then clears it.
     */
    private ViewSelectionListener tabsListener;
    private String initCategoryKey;
    private AddKlipClickListener newKlipHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            initCategoryKey = args.getString(ARG_INIT_CATEGORY_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabStrip = (PagerSlidingTabStrip) inflater.inflate(
                R.layout.pnl_tabs, container, false);

        // A listener set before the view existed gets the new strip now, and is then dropped so it
        // is not attached a second time.
        boolean attached = attachTabListener(tabStrip, tabsListener);
        if (attached) {
            tabsListener = null;
        }
        return inflater.inflate(
                R.layout.frg_klip_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A new listener for each view, which also takes any scroll callback set before the view
        // existed.
        quickReturnListener = new HeaderScrollListener(getActivity());
        quickReturnListener.scrollCallback = headerCallback;
        QuickReturnHeaderScrollView quickReturn =
                ViewUtils.findViewById2(view, R.id.pnl_quick_return_scroller);
        quickReturn.setOnHeaderScrollListener(quickReturnListener);

        newKlipHelper = new AddKlipClickListener(this,
                getFragmentManager());
        // When the layout has a new-klip button, it gets the helper as its click listener and is
        // registered with the quick-return listener.
        View button = ViewUtils.setOnClick(getView(), R.id.btn_new_klip, newKlipHelper);
        if (button != null) {
            quickReturnListener.attachView(button);
        }

        if (view != null) {
            ViewPager pager = ViewUtils.findViewById2(view, R.id.pager_lists);
            // Keeps up to two pages on each side of the current one alive, so nearby tabs are not
            // rebuilt on every swipe.
            pager.setOffscreenPageLimit(2);
            List<TabInfo> tabInfoList = new ArrayList<>();
            // The "all" tab always comes first, at position 0, ahead of the categories.
            tabInfoList.add(new TabInfo(
                    "all", getString(R.string.all), new ExploreFragment()));

            for (Category category : CategoryList.getCategories()) {
                // Category tabs use the category name as their key and build their fragment
                // lazily.
                tabInfoList.add(new TabInfo(
                        category.name,
                        category.displayText,
                        new CategoryFragmentSource(category.name))
                );
            }

            TabsPagerAdapter tabAdapter = new TabsPagerAdapter(
                    getChildFragmentManager(), tabInfoList, quickReturnListener);
            pager.setAdapter(tabAdapter);
            tabStrip.setViewPager(pager);
            // The strip receives page changes from the pager and passes them on to the adapter,
            // which is how onPageSelected gets called.
            tabStrip.setOnPageChangeListener(tabAdapter);
            tabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new KlipTabsLayoutListener(this));

            // Initial tab
            if (initCategoryKey != null) {
                // Falls back to the first tab when no key matches. A key equal to the second
                // category's name selects position 2, because "all" takes position 0.
                int selectIndex = 0;
                TabsPagerAdapter adapter = (TabsPagerAdapter) pager.getAdapter();
                for (int position = 0, count = adapter.getCount();
                     position < count; position++) {
                    TabInfo tab = adapter.getTab(position);
                    if (tab.tabKey != null
                            && initCategoryKey.equals(tab.tabKey)) {
                        selectIndex = position;
                        break;
                    }
                }
                pager.setCurrentItem(selectIndex);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the listener detached and the strip cleared, a selection listener set after this
        // point is stored until the next onCreateView.
        tabStrip.setOnPageChangeListener(null);
        tabStrip = null;
        tabsListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for requests started through this fragment, such as taps in a KlipListFragment
        // tab, arrive here, so each added child tab is given them as well.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child != null && child.isAdded()) {
                child.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Request code 3333 goes to newKlipHelper, which onViewCreated creates.
        if (requestCode == 3333) {
            newKlipHelper.handleResult(resultCode);
        }
    }

    @Override
    public final void setScrollCallback(ScrollCallback headerCallback) {
        // Stored for a listener not yet built, and also pushed into the current listener when the
        // view already exists.
        this.headerCallback = headerCallback;
        if (quickReturnListener != null) quickReturnListener.scrollCallback = headerCallback;
    }

    @Override
    public final void setSelectionListener(ViewSelectionListener tabsListener) {
        // When no tab strip exists yet, the listener is kept until onCreateView.
        boolean attached = attachTabListener(tabStrip, tabsListener);
        if (!attached) {
            this.tabsListener = tabsListener;
        }
    }

    /**
     * Calls onSelected with the panel and returns true only when both the panel and the listener
     * are non-null; otherwise it does nothing and returns false, so the caller keeps the listener.
     */
    private static boolean attachTabListener(View panel, ViewSelectionListener listener) {
        boolean result;
        if (listener != null && panel != null) {
            listener.onSelected(panel);
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
