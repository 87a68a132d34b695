/*
 * Timeline tab of the home screen, shown in a staggered grid with its own card layout. The loader
 * asks for the user's timeline when logged in and for the general klip list otherwise, and it
 * checks login state on each request. The tab works with the parent HomeTabsFragment through a
 * refresh-pending flag under the name "HomeFragment". onViewCreated refreshes when the flag is set
 * and a loader exists, and every refresh clears the flag. A bus handler refreshes or reloads on
 * count events and user changes, and on posted klips written by the user or in a subscribed topic.
 * The empty state greets the user and offers a button to the topic tabs.
 */
package com.ellenor.allklips.klip;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.app.ItemListFragment;
import com.ellenor.allklips.common.app.Tag;
import com.ellenor.allklips.common.app.TouchListenable;
import com.ellenor.allklips.common.holder.IntHolder;
import com.ellenor.allklips.common.holder.KlipKind;
import com.ellenor.allklips.common.holder.LabeledFlag;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.AddKlipClickListener;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.AttachedFragmentPredicate;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.topic.TopicTabsActivity;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.List;

public class HomeFragment extends KlipListFragment<StaggeredGridView> implements
        TouchListenable, Tag {

    private View.OnTouchListener touchListener;
    private HomeEventHandler eventHandler;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHandler = new HomeEventHandler(this);
        eventHandler.register();
    }

    @Override
    protected final void styleRefreshLayout(SwipeRefreshLayout refreshLayout) {
        super.styleRefreshLayout(refreshLayout);

        // The two dp values are converted separately and truncated, then added. The indicator
        // starts 16dp down and ends at 16 + 64 = 80dp.
        int start = (int) DimensionUtil.dpToPx(16, AllKlipsApp.getInstance());
        int extra = (int) DimensionUtil.dpToPx(64, AllKlipsApp.getInstance());
        int end = start + extra;

        // false turns off scaling of the progress circle.
        refreshLayout.setProgressViewOffset(false, start, end);
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frg_home, container, false);
    }

    @Override
    public final boolean refresh() {
        // Any added parent is cast to HomeTabsFragment, so this fragment may only be nested in
        // that class.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment.isAdded()) {
            HomeTabsFragment tabsFragment = (HomeTabsFragment) parentFragment;
            // Clears this tab's flag before loading, so the next onViewCreated does not refresh
            // again for the same request.
            tabsFragment.clearRefreshPending("HomeFragment");
        }

        return super.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The pending flag is checked only when a loader already exists. Otherwise it is left set
        // for a later view creation.
        if (loader != null) {
            Fragment parentFragment = getParentFragment();
            boolean refreshPending =  parentFragment != null && parentFragment.isAdded() &&
                ((HomeTabsFragment) parentFragment).isRefreshPending("HomeFragment");

            if (refreshPending) {
                refresh();
            }
        }

        super.onViewCreated(view, savedInstanceState);

        StaggeredGridView staggeredGridView = findListView(getView());
        staggeredGridView.setOnTouchListener(touchListener);
    }

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    protected final void setupEmptyViews(View view) {
        super.setupEmptyViews(view);

        TextView txtTitle = ViewUtils.findViewById2(view, R.id.txt_empty_message_title);
        AuthManager authManager = AuthManager.getInstance();
        User user = authManager.user;
        // With no user, the title keeps the text the layout or the superclass gave it.
        if (user != null) {
            txtTitle.setText(getString(R.string.home_welcome, user.getDisplayableName()));
        }

        TextView txtDesc = ViewUtils.findViewById2(view, R.id.txt_empty_message_desc);
        // The description and the action button are made visible explicitly for this tab.
        txtDesc.setVisibility(View.VISIBLE);
        txtDesc.setText(R.string.home_empty_msg);

        Button btnAction = ViewUtils.findViewById2(view, R.id.btn_empty_message_action);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setText(R.string.find_more_topics);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopicTabs();
            }
        });
    }

    private void openTopicTabs() {
        // The event is tracked before the topic tabs open.
        Analytics.getInstance().trackEvent("timeline", "more_topics");
        // By default the topic tabs open with "kpop" preselected. Only users in sessionState 2 who
        // follow at least one topic open with no preselection.
        String topicKey = "kpop";
        if (AuthManager.getInstance().sessionState == 2) {
            // The user is dereferenced without a null check, so it must be set whenever sessionState
            // is 2.
            User user = AuthManager.getInstance().user;
            // users who already follow topics open the tabs without a preselected topic
            if (user.subscriptions != null && user.subscriptions.size() > 0) {
                topicKey = null;
            }
        }
        ActivityNavigator.startActivity(this, TopicTabsActivity.createIntent(getActivity(), topicKey));
    }

    /**
     * Starts a new klip as the tabs' "new klip" button does. The parent fragment, when there is
     * one, hosts the e-mail verification and gets its answer (request 3333).
     */
    static void addKlip(HomeFragment fragment) {
        // When nested in HomeTabsFragment, the parent hosts the listener. Its onActivityResult
        // then gets request 3333, passes it to the child tabs and calls handleResult.
        Fragment host = (fragment.getParentFragment() != null ? fragment.getParentFragment() : fragment);

        // The click listener is driven directly, with no view.
        new AddKlipClickListener(host, host.getFragmentManager()).onClick(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        eventHandler.unregister();
    }

    @Override
    protected final PagedLoader<Klip> createLoader(MutableListAdapter<Klip> adapter) {
        // The superclass's columns array is passed to every request as the categories argument.
        return new TimelineKlipPager(columns, adapter);
    }

    @Override
    protected final ItemListFragment<Klip, StaggeredGridView>.ItemScrollListener createScrollListener() {
        return new ItemScrollListener(3);
    }

    @Override
    public final void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
        if (isAdded() && getView() != null) {
            StaggeredGridView staggeredGridView = findListView(getView());
            staggeredGridView.setOnTouchListener(this.touchListener);
        }
    }

    @Override
    protected final MutableListAdapter<Klip> createAdapter(Context context) {
        // Cards use the timeline layout defined by HomeKlipAdapter below.
        return new HomeKlipAdapter(context);
    }

    static final class HomeEventHandler extends AttachedFragmentPredicate<HomeFragment> {
        HomeEventHandler(HomeFragment fragment) {
            super(fragment);
        }

        @SuppressWarnings("unused")
        @Subscribe
        public final void onRefreshEvent(final IntHolder event) {
            ifPresent(new ValueCallback<HomeFragment>() {
                @Override
                public void accept(HomeFragment fragment) {
                    // A count of -1 reloads, and a count of 1 refreshes. Any other value, such as
                    // 0 or 2, is ignored.
                    switch (event.count) {
                        case -1:
                            if (fragment.isResumed()) {
                                // Only a resumed fragment sets reloadRequested before reload. A
                                // paused one reloads without it.
                                fragment.flags.reloadRequested = true;
                            }
                            fragment.reload();
                            break;

                        case 1:
                            fragment.refresh();
                            break;
                    }
                }
            });
        }

        @SuppressWarnings("unused")
        @Subscribe
        public final void onUserChanged(LabeledFlag event) {
            ifPresent(new ValueCallback<HomeFragment>() {
                @Override
                public void accept(HomeFragment fragment) {
                    // Any user change refreshes the timeline. HomeTabsFragment also handles this
                    // event type with its own action.
                    fragment.refresh();
                }
            });
        }

        @SuppressWarnings("unused")
        @Subscribe
        public final void onKlipPosted(final KlipKind event) {
            // Events without a klip are dropped before the fragment is looked up.
            if (event.klip == null) {
                return;
            }

            ifPresent(new ValueCallback<HomeFragment>() {
                @Override
                public void accept(HomeFragment fragment) {
                    AuthManager authManager = AuthManager.getInstance();
                    // A known author decides alone. For example, a klip by another user with an
                    // author id never refreshes, even when it is in a subscribed topic, because
                    // the topic branch is skipped. Topics are checked only when the author or its
                    // id is missing.
                    if (event.klip.author != null && event.klip.author.id != null) {
                        if (ObjectUtils.equalsNullSafe(event.klip.author.id, authManager.getUserId())) {
                            fragment.refresh();
                        }
                    } else if (!ArrayUtils.isEmpty(event.klip.topicIds)) {
                        for (String topicId : event.klip.topicIds) {
                            if (authManager.isSubscribed(topicId)) {
                                fragment.refresh();
                                // One refresh per event, even when several topics are subscribed.
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    private static final class TimelineKlipPager extends PagedLoader<Klip> {
        private String[] categories;
        private int pageSize;

        TimelineKlipPager(String[] categories, MutableListAdapter<Klip> adapter) {
            super(adapter);
            this.categories = categories;
            pageSize = DimensionUtil.getPageSize();
        }

        @Override
        protected final void loadInitial(ListCallback<List<Klip>> callback) {
            Logger.logDebug("refreshing list items");
            KlipApi klipApi = ApiClient.getService(KlipApi.class);
            // Login state is read on each call. A user who logs in between pages gets the timeline
            // endpoint for the next page even if the first page came from listKlips.
            if (AuthManager.getInstance().isLoggedIn()) {
                klipApi.listTimelineKlips(
                        categories, pageSize,
                        null, callback);
            } else {
                klipApi.listKlips(
                        categories, pageSize,
                        callback);
            }
        }

        @Override
        protected final void loadMore(ListCallback<List<Klip>> callback) {
            Logger.logDebug("appending list items");
            Klip lastKlip = null;
            // Unlike the other pagers, an empty adapter is allowed here and gives a null cursor.
            if (!adapter.isEmpty()) {
                lastKlip = adapter.getItem(adapter.getCount() - 1);
            }

            Date lastDate = lastKlip == null ? null : lastKlip.created;
            KlipApi klipApi = ApiClient.getService(KlipApi.class);
            if (AuthManager.getInstance().isLoggedIn()) {
                klipApi.listTimelineKlips(
                        categories, pageSize,
                        lastDate, callback);
            } else {
                // Logged-out paging uses listKlipsBefore, with null as the date when the adapter
                // is empty.
                klipApi.listKlipsBefore(
                        categories,
                        pageSize, lastDate, callback);
            }
        }
    }

    private static final class HomeKlipAdapter extends KlipAdapter {
        public HomeKlipAdapter(Context context) {
            super(context);
        }

        @Override
        protected final int getLayoutId() {
            return R.layout.lsi_klip_timeline;
        }

        @Override
        protected final void bindItem(Klip klip, ViewHolder holder) {
            // loadPicture's result decides how many text lines fit below.
            boolean hasPicture = loadPicture(klip, holder);
            bindAuthor(klip, holder);

            if (!StringUtils.isEmpty(klip.text)) {
                holder.contentText.setText(StringUtils.normalize(klip.text));
                holder.contentText.setVisibility(View.VISIBLE);
                holder.separator.setVisibility(View.VISIBLE);

                // Text is limited to 2 lines under a picture and 6 lines on a text-only card.
                if (hasPicture) {
                    holder.contentText.setMaxLines(2);
                } else {
                    holder.contentText.setMaxLines(6);
                }
            } else {
                holder.contentText.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
            }

            ViewUtils.setBadgeCount(holder.loveText, klip.loveCount);

            // A filled heart marks klips the current user has loved.
            if (klip.isLovedByMe) {
                ViewUtils.setDrawables(holder.loveText, 0, R.drawable.ic_loved_fill);
            } else {
                ViewUtils.setDrawables(holder.loveText, 0, R.drawable.ic_love);
            }
        }
    }
}
