/*
 * onCreate reads the id or slug and registers a subscriber for sign-in and subscription events for
 * the fragment's whole life. onCreateView inflates the tab strip apart from the main layout and
 * passes it to the sub-header listener. onViewCreated sets up the header scroll listener and click
 * handlers, then binds the kept topic or loads one. bindTopic fills the header and, once per view,
 * builds the pager of official and user klips around the topic's id. Following goes through
 * AuthManager: the loading flag blocks a second request, and onFollowFinished ends it.
 */
package com.ellenor.allklips.topic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.TopicRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.app.AkFragment;
import com.ellenor.allklips.common.app.ScrollHost;
import com.ellenor.allklips.common.app.TabInfo;
import com.ellenor.allklips.common.app.TabPagerAdapter;
import com.ellenor.allklips.common.app.ViewSelectable;
import com.ellenor.allklips.common.holder.IntHolder;
import com.ellenor.allklips.common.holder.LabeledFlag;
import com.ellenor.allklips.common.model.topic.Relation;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.RegisteredHolder;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.HeaderScrollListener;
import com.ellenor.allklips.common.widget.PagerScrollController;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail of one topic: its header (pictures, name, description, related topics, links and the
 * follow button) above the tabs of its official and user klips. The tab strip is handed to the
 * activity as a sub header.
 */
public class TopicDetailFragment extends AkFragment implements ScrollHost {
    /**
     * From the arguments; either an id or a slug, passed to the repository as is.
     */
    private String topicIdOrSlug;
    /**
     * bindTopic sets it even without a view, so the next view binds it without a request.
     */
    Topic topic;
    TopicDetailView contentView;
    /**
     * Null from onDestroyView until the next onCreateView.
     */
    private PagerSlidingTabStrip tabStrip;
    /**
     * Kept so each newly inflated strip can be handed over again.
     */
    private ViewSelectable.ViewSelectionListener subHeaderListener;
    private ScrollHost.ScrollCallback scrollCallback;
    /**
     * Created in onViewCreated and given to the klip tabs adapter as its scroll controller.
     */
    HeaderScrollListener listScroller;
    /**
     * True while a follow or unfollow request runs; toggleFollow ignores taps meanwhile.
     */
    private boolean loading;
    private TopicEventSubscriber subscriber;

    public static TopicDetailFragment newInstance(String idOrSlug) {
        TopicDetailFragment fragment = new TopicDetailFragment();
        Bundle args = new Bundle();
        args.putString("topicIdOrSlug", idOrSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            topicIdOrSlug = args.getString("topicIdOrSlug");
        }
        setHasOptionsMenu(true);
        subscriber = new TopicEventSubscriber(this);
        // Registered from onCreate until onDestroy, so events arrive even while there is no view.
        subscriber.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container only supplies layout parameters, since attach is false; the strip is not
        // part of this fragment's view.
        tabStrip = (PagerSlidingTabStrip) inflater.inflate(R.layout.pnl_tabs, container, false);
        if (subHeaderListener != null) {
            // A listener set before the view existed receives each new strip here.
            subHeaderListener.onSelected(tabStrip);
        }
        View view = inflater.inflate(R.layout.frg_topic_detail, container, false);
        contentView = ViewUtils.findViewById2(view, R.id.pnl_topic_detail);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listScroller = new HeaderScrollListener(getActivity());
        // A callback set before the view existed is handed to the new scroller.
        listScroller.scrollCallback = scrollCallback;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new TopicDetailLayoutListener(this));
        ViewUtils.setOnClick(view, R.id.btn_follow, v -> toggleFollow());
        ViewUtils.setOnClick(view, R.id.pnl_desc, v -> openBasicInfo());
        if (topic != null) {
            bindTopic(topic);
        } else {
            loadTopic();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the strip keeps setSubHeaderListener from handing out one from a destroyed
        // view.
        tabStrip = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriber.unregister();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.frg_topic_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a loaded topic the item is left to the default handling.
        if (item.getItemId() == R.id.menu_share && topic != null) {
            ActivityNavigator.startActivity(this, TopicDetailBasicFragment.createShareIntent(getActivity(), topic));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the tab strip now if it exists, and again with each new view.
     */
    public void setSubHeaderListener(ViewSelectable.ViewSelectionListener listener) {
        subHeaderListener = listener;
        if (listener != null && tabStrip != null) {
            listener.onSelected(tabStrip);
        }
    }

    @Override
    public void setScrollCallback(ScrollHost.ScrollCallback callback) {
        scrollCallback = callback;
        // Before onViewCreated the callback is only stored; onViewCreated passes it on.
        if (listScroller != null) {
            listScroller.scrollCallback = callback;
        }
    }

    private void loadTopic() {
        ApiClient.getService(TopicRepository.class).loadTopic(topicIdOrSlug,
                TopicDetailBasicFragment.FIELDS, new TopicDetailLoadCallback(this));
    }

    /**
     * Loads the topic again from the server and re-reads the follow state.
     */
    void refresh() {
        if (topic != null) {
            ApiClient.getService(TopicRepository.class).topicCache.remove(topic.getId());
        }
        // The follow button is redrawn from the current subscription state before the load
        // answers.
        updateFollowButton();
        loadTopic();
    }

    void bindTopic(Topic topic) {
        this.topic = topic;
        View view = getView();
        // Without a view only the topic is kept; onViewCreated binds it later.
        if (view == null) {
            return;
        }
        getActivity().setTitle(topic.getName());
        ImageView cover = ViewUtils.findViewById2(view, R.id.img_cover);
        Glide.with(this).load(topic.getCoverImage()).centerCrop().into(cover);
        ImageView portrait = ViewUtils.findViewById2(view, R.id.img_portrait);
        Glide.with(this).load(topic.getPortraitImage()).centerCrop().into(portrait);
        ViewUtils.setText(view, R.id.txt_name, topic.getName());
        String[] types = topic.getTypeDisplays();
        // The types are joined by the separator; for example, ["Singer", "Actor"] gives "Singer ·
        // Actor", and none clears the text.
        ViewUtils.setText(view, R.id.txt_types, ArrayUtils.isEmpty(types) ? null : ArrayUtils.join(types, " · "));
        ViewUtils.setText(view, R.id.txt_desc, topic.getDescription());
        // Reuses the shared row builder, but taps open the related topic from here.
        for (View row : TopicDetailBasicFragment.bindRelations(ViewUtils.findViewById2(view, R.id.pnl_relations),
                topic.getRelations())) {
            row.setOnClickListener(v -> openTopic((Relation) v.getTag()));
        }
        TopicDetailBasicFragment.bindLinks(ViewUtils.findViewById2(view, R.id.pnl_links), topic.getWebLinks(),
                v -> TopicDetailBasicFragment.openLink(this, v));
        updateFollowButton();

        // The klip tabs need the topic's id, which a link may give only as a slug.
        ViewPager pager = ViewUtils.findViewById2(view, R.id.pager_klips);
        // The adapter is set only once per view, so a bindTopic after a refresh keeps the existing
        // tabs and their fragments.
        if (pager.getAdapter() == null) {
            List<TabInfo> tabs = new ArrayList<>();
            tabs.add(new TabInfo("official", R.string.tab_official_klips,
                    TopicOfficialKlipsFragment.newInstance(topic.getId())));
            tabs.add(new TabInfo("user", R.string.tab_user_klips, TopicUserKlipsFragment.newInstance(topic.getId())));
            KlipTabsAdapter adapter = new KlipTabsAdapter(getChildFragmentManager(), tabs, listScroller);
            pager.setAdapter(adapter);
            // tabStrip is set here because onCreateView inflates it before this view exists.
            tabStrip.setViewPager(pager);
            // The adapter also receives page changes, through the strip.
            tabStrip.setOnPageChangeListener(adapter);
        }
    }

    void setLoading(boolean loading) {
        this.loading = loading;
        // The button may be absent; only an existing one is disabled during a request.
        View button = ViewUtils.findOptionalView(getView(), R.id.btn_follow);
        if (button != null) {
            button.setEnabled(!loading);
        }
    }

    void updateFollowButton() {
        // With no topic loaded the button shows as not following.
        setFollowing(topic != null && AuthManager.getInstance().isSubscribed(topic.getId()));
    }

    void setFollowing(boolean following) {
        TextView button = ViewUtils.findViewById2(getView(), R.id.btn_follow);
        if (button != null) {
            button.setText(following ? R.string.follow_on : R.string.follow_off);
            button.setSelected(following);
        }
    }

    /**
     * Re-enables the button and reads the follow state back from AuthManager.
     */
    static void onFollowFinished(TopicDetailFragment fragment) {
        fragment.setLoading(false);
        fragment.updateFollowButton();
    }

    private void toggleFollow() {
        // A tap while a request runs, or before a topic has loaded, is ignored.
        if (loading || topic == null) {
            return;
        }
        setLoading(true);
        AuthManager authManager = AuthManager.getInstance();
        String topicId = topic.getId();
        // AuthManager's current state picks the direction: subscribed leads to unsubscribe,
        // anything else to subscribe.
        if (authManager.isSubscribed(topicId)) {
            authManager.unsubscribe(topicId, new TopicDetailUnfollowCallback(this));
        } else {
            authManager.subscribe(topicId, new TopicFollowCallback(this));
        }
    }

    private void openBasicInfo() {
        if (topic != null) {
            // The basic info screen receives the topic's id and name.
            ActivityNavigator.startActivity(this,
                    TopicDetailBasicActivity.createIntent(getActivity(), topic.getId(), topic.getName()));
        }
    }

    private void openTopic(Relation relation) {
        ActivityNavigator.startActivity(this, TopicDetailActivity.createIntent(getActivity(), relation.topicId));
    }

    /**
     * Passes the scroll controller through to TabPagerAdapter.
     */
    private static final class KlipTabsAdapter extends TabPagerAdapter<TabInfo> {
        KlipTabsAdapter(FragmentManager fm, List<TabInfo> tabs, PagerScrollController scrollController) {
            super(fm, tabs, scrollController);
        }

        @Override
        public final String getAnalyticsName() {
            // The name this pager reports for analytics.
            return "topicDetail";
        }
    }

    /**
     * Refreshes the topic when the sign-in or a subscription changes.
     */
    private static final class TopicEventSubscriber extends RegisteredHolder<TopicDetailFragment> {
        TopicEventSubscriber(TopicDetailFragment fragment) {
            super(fragment);
        }

        @Subscribe
        public final void onLoginState(IntHolder event) {
            // 1: signed in, 2: the user was fetched, -1: signed out.
            ifPresent(TopicDetailRefresher.getInstance());
        }

        @Subscribe
        public final void onSubscription(LabeledFlag event) {
            // Any subscription change, whether a follow or an unfollow, triggers the same refresh.
            ifPresent(TopicDetailRefresher.getInstance());
        }
    }
}
