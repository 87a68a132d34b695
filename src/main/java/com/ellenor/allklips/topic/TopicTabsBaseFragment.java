/*
 * Builds a pager of topic-list tabs from a bit mask that is read once from the fragment arguments.
 * Each tab is a child ItemListDelegatorFragment that wraps a list delegate. onCreate reads the
 * options and subscribes to login events. onViewCreated calls bindHeader, which gets the tabs from
 * getTabs through createAdapter and then wires the strip, the search box and the initial tab. Taps
 * from any page come back through onAttachFragment to onItemClick. getTabs records in
 * followingShown whether it added the followed tab, and the login subscriber compares that with
 * the current sign-in state.
 */
package com.ellenor.allklips.topic;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.app.AkFragment;
import com.ellenor.allklips.common.app.ItemListDelegatorFragment;
import com.ellenor.allklips.common.app.ListFragmentDelegate;
import com.ellenor.allklips.common.app.VisibilityAware;
import com.ellenor.allklips.common.holder.IntHolder;
import com.ellenor.allklips.common.holder.TextHolder;
import com.ellenor.allklips.common.model.TypeAlias;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.RegisteredHolder;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.topic.search.TopicSearchFragment;
import com.squareup.otto.Subscribe;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tabs of topic lists. The bits of "displayOptions" choose the tabs: 0x1 recent topics, 0x2 the
 * followed topics (signed in only), 0x4 recommended topics, 0x8 one tab per type alias and 0x10
 * the search tab with its search box. A tapped topic goes to itemClickListener, read at tap time;
 * without one it opens the topic's detail.
 */
public class TopicTabsBaseFragment extends AkFragment
        implements ItemListDelegatorFragment.ItemClickListener {
    /**
     * Bits of displayOptions, combined by OR. For example, 0x13 gives recents, following and
     * search.
     */
    static final int SHOW_RECENTS = 0x1;
    static final int SHOW_FOLLOWING = 0x2;
    static final int SHOW_RECOMMENDED = 0x4;
    static final int SHOW_TYPE_ALIASES = 0x8;
    static final int SHOW_SEARCH = 0x10;

    public ItemListDelegatorFragment.ItemClickListener itemClickListener;

    /**
     * Set from the view: the inline strip of frg_topic_tabs, or the strip a subclass inflates.
     */
    PagerSlidingTabStrip tabStrip;

    private int displayOptions;
    private String initCategoryKey;
    /**
     * Read only from the "isPickMode" argument, which create never sets, so it stays false unless
     * the caller adds that key.
     */
    private boolean pickMode;
    /**
     * Records whether the last getTabs call added the followed tab; login events compare it with
     * the current sign-in state.
     */
    private boolean followingShown;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it outlives any rebuild of the
     * view.
     */
    private LoginStateSubscriber loginSubscriber;

    /**
     * Keeps the options and the initial tab name in the arguments so they survive recreation;
     * onCreate reads them back.
     */
    public static TopicTabsBaseFragment create(int displayOptions, String initCategoryKey) {
        TopicTabsBaseFragment fragment = new TopicTabsBaseFragment();
        Bundle args = new Bundle();
        args.putInt("displayOptions", displayOptions);
        args.putString("initCategoryKey", initCategoryKey);
        fragment.setArguments(args);
        return fragment;
    }

    public static TopicTabsBaseFragment newInstance(int displayOptions) {
        return create(displayOptions, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every option stays 0, and getTabs returns an empty list.
        if (args != null) {
            displayOptions = args.getInt("displayOptions");
            initCategoryKey = args.getString("initCategoryKey");
            pickMode = args.getBoolean("isPickMode", false);
        }
        // The followed-topics tab depends on the sign-in, so the tabs are rebuilt when it changes.
        loginSubscriber = new LoginStateSubscriber(this);
        loginSubscriber.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_topic_tabs, container, false);
        tabStrip = ViewUtils.findViewById2(view, R.id.tabs_topics);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the pager only once the view exists, because bindHeader looks up views under this
        // root.
        bindHeader(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with register in onCreate, so login events stop reaching a destroyed fragment.
        loginSubscriber.unregister();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Restored pages are attached here too, so taps reach this fragment after a recreation.
        if (childFragment instanceof ItemListDelegatorFragment) {
            ((ItemListDelegatorFragment<?>) childFragment).itemClickListener = this;
        }
    }

    @Override
    public final void onItemClick(Object item, View view, int position, long id) {
        // A listener set from outside takes precedence over opening the detail. With no listener,
        // an item that is not a Topic is ignored.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, view, position, id);
        } else if (item instanceof Topic) {
            ActivityNavigator.startActivity(this,
                    TopicDetailActivity.createIntent(getActivity(), ((Topic) item).getId()));
        }
    }

    /**
     * Builds the pager of the view, or builds it again; a null view is ignored.
     */
    void bindHeader(View root) {
        if (root == null) {
            return;
        }
        // Each call sets a fresh adapter with new tab fragments. FragmentPagerAdapter reuses pages
        // that the child fragment manager already holds under the same item id, so those new
        // instances are not used for such pages.
        ViewPager pager = ViewUtils.findViewById2(root, R.id.pager_topics);
        // The cast holds only while createAdapter returns a TabPagerAdapter; an override that
        // returns another type fails here.
        TabPagerAdapter adapter = (TabPagerAdapter) createAdapter();
        pager.setAdapter(adapter);
        if (tabStrip != null) {
            tabStrip.setViewPager(pager);
            tabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new TopicTabsLayoutListener(this));
        }

        TextView searchBox = ViewUtils.findViewById2(root, R.id.edt_search_topics);
        // The listener returns submitSearch's result, which tells the editor whether the action
        // was consumed; with no search tab it returns false and default handling runs.
        if ((displayOptions & SHOW_SEARCH) == 0) {
            searchBox.setVisibility(View.GONE);
        } else {
            searchBox.setOnEditorActionListener((v, actionId, event) -> submitSearch(pager, v.getText()));
        }

        // Stays on the first tab when no tab has the initial key.
        int initialTab = adapter.indexOf(initCategoryKey);
        if (initialTab >= 0) {
            pager.setCurrentItem(initialTab);
        }
    }

    /**
     * Shows the search tab and hands it the query. The query is posted after the messages already
     * queued, so a search tab that was just created has finished its first (empty) load.
     */
    private boolean submitSearch(ViewPager pager, CharSequence text) {
        // Looks the tab up through the pager's current adapter, so it follows a rebuilt tab list.
        int searchTab = ((TabPagerAdapter) pager.getAdapter()).indexOf("search");
        if (searchTab < 0) {
            return false;
        }
        pager.setCurrentItem(searchTab);
        // Trims and captures the text now, before the post, so later edits do not change this
        // query.
        TextHolder event = new TextHolder(text.toString().trim());
        AllKlipsApp.getMainHandler().post(() -> AllKlipsApp.getBus().post(event));
        return true;
    }

    protected PagerAdapter createAdapter() {
        // Uses the child fragment manager, so the pages are children of this fragment and pass
        // through onAttachFragment.
        return new TabPagerAdapter(getChildFragmentManager(), getTabs());
    }

    protected List<TabInfo> getTabs() {
        // The order of the checks is the tab order: recent, following, recommended, aliases,
        // search.
        List<TabInfo> tabs = new ArrayList<>();
        if ((displayOptions & SHOW_RECENTS) != 0) {
            tabs.add(createTab("recent", R.string.tab_recent_topics, LocalTopicFragment.class, null));
        }
        // Set on every build so the login subscriber can tell whether the followed tab must appear
        // or disappear.
        followingShown = shouldShowFollowing();
        if (followingShown) {
            tabs.add(createTab("following", R.string.tab_following_topics, FollowingTopicFragment.class, null));
        }
        if ((displayOptions & SHOW_RECOMMENDED) != 0) {
            tabs.add(createTab("recommended", R.string.tab_recommended_topics, RecommendTopicFragment.class, null));
        }
        if ((displayOptions & SHOW_TYPE_ALIASES) != 0) {
            // Adds one tab per alias, named by the alias key, in the order of the resource array.
            for (TypeAlias alias : getTypeAliases(getResources())) {
                tabs.add(createTab(alias.alias, alias.titleResourceId, TopicAliasListFragment.class,
                        TopicAliasListFragment.createArguments(alias)));
            }
        }
        if ((displayOptions & SHOW_SEARCH) != 0) {
            tabs.add(createTab("search", R.string.tab_search_topics, TopicSearchFragment.class, null));
        }
        return tabs;
    }

    final boolean shouldShowFollowing() {
        // Requires both the option bit and a current sign-in; a signed-out user never gets the
        // tab, even with 0x2 set.
        return (displayOptions & SHOW_FOLLOWING) != 0 && AuthManager.getInstance().isLoggedIn();
    }

    private TabInfo createTab(String name, int titleRes,
            Class<? extends ListFragmentDelegate<Topic, ?>> delegateClass, Bundle args) {
        // A passed bundle is changed in place, so the pick-mode flag is added to the caller's own
        // arguments.
        Bundle delegateArgs = args != null ? args : new Bundle();
        // BaseTopicListFragment reads the pick mode from its own arguments.
        delegateArgs.putBoolean("isPickMode", pickMode);
        return new TabInfo(name, titleRes,
                ItemListDelegatorFragment.newInstanceWithDelegate(delegateClass, delegateArgs));
    }

    /**
     * The type aliases of the alias tabs, from the resources; kept while memory allows.
     */
    static List<TypeAlias> getTypeAliases(Resources res) {
        // The shared cache starts null. The collector may clear the soft reference under memory
        // pressure, and the list is then read from the resources again.
        List<TypeAlias> aliases = TopicAliasCache.aliasCache == null ? null : TopicAliasCache.aliasCache.get();
        if (aliases == null) {
            // Keys and titles are paired by index; a title entry without a resource id reads as 0.
            String[] keys = res.getStringArray(R.array.topic_type_aliases);
            TypedArray titles = res.obtainTypedArray(R.array.topic_type_alias_titles);
            aliases = new ArrayList<>();
            for (int i = 0; i < keys.length; i++) {
                aliases.add(new TypeAlias(keys[i], titles.getResourceId(i, 0)));
            }
            // Returns the TypedArray to the system after its last read.
            titles.recycle();
            // Every caller gets this same list object until the reference is cleared, so a change
            // made by one caller is seen by all.
            TopicAliasCache.aliasCache = new SoftReference<>(aliases);
        }
        return aliases;
    }

    /**
     * Narrows the common TabInfo to this package and adds no state.
     */
    static class TabInfo extends com.ellenor.allklips.common.app.TabInfo {
        TabInfo(String tabName, int tabTitleRes, Fragment fragment) {
            super(tabName, tabTitleRes, fragment);
        }
    }

    /**
     * Only the current page is told it is shown (setVisibleToUser(true)), which lets its list page on;
     * the others are told they are hidden.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Held as given, not copied; positions index into this list.
         */
        private final List<TabInfo> tabs;
        /**
         * Starts at -1, which matches no page, so the first setPrimaryItem always activates one.
         */
        private int selectedPosition = -1;
        /**
         * The page last told that it is shown, or null.
         */
        private VisibilityAware activeTab;

        TabPagerAdapter(FragmentManager fm, List<TabInfo> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no page with this item id exists yet in
            // the fragment manager.
            return tabs.get(position).fragment;
        }

        @Override
        public final int getCount() {
            return tabs.size();
        }

        @Override
        public final long getItemId(int position) {
            // Keyed by tab name, so a rebuilt tab list finds each page again.
            return tabs.get(position).tabName.hashCode();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Resolves the title through the application at each call.
            return AllKlipsApp.getInstance().getString(tabs.get(position).tabTitleRes);
        }

        /**
         * Position of the tab with this name, or -1.
         */
        final int indexOf(String tabName) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).tabName.equals(tabName)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            // Pages created or restored off-screen start hidden so they do not page on; the active
            // page keeps its shown state.
            if (page instanceof VisibilityAware && page != activeTab) {
                ((VisibilityAware) page).setVisibleToUser(false);
            }
            return page;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls setPrimaryItem on every layout pass, so this check changes
            // visibility only when the selection moves. Example: swiping from 0 to 1 hides page 0,
            // then shows page 1.
            if (selectedPosition != position) {
                selectedPosition = position;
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
    }

    /**
     * Holds the fragment through RegisteredHolder and receives the bus's IntHolder login events.
     */
    private static final class LoginStateSubscriber extends RegisteredHolder<TopicTabsBaseFragment> {
        LoginStateSubscriber(TopicTabsBaseFragment fragment) {
            super(fragment);
        }

        @Subscribe
        public final void onLoginState(IntHolder event) {
            // 1: signed in, 2: the user was fetched, -1: signed out. The tabs are rebuilt only
            // when the followed-topics tab comes or goes.
            TopicTabsBaseFragment fragment = get();
            // If get returns null the fragment is gone and the event is ignored.
            if (fragment != null && fragment.followingShown != fragment.shouldShowFollowing()) {
                ifPresent(TopicTabsHeaderRefresher.getInstance());
            }
        }
    }
}
