/*
 * Gives a list-fragment delegate its topic behaviour: header text for the empty and error states,
 * the choice of empty-state panel, pick mode restored from saved state, and reactions to bus
 * events. restoreState creates and registers an event subscriber, and destroy unregisters it, so
 * restoreState must run first. The callback stored in onViewCreated is what reload and loadMore
 * forward to; until then both do nothing. A LabeledFlag event reaches onReloadRequested and an
 * IntHolder event reaches onStateChanged, and subclasses may override either.
 */
package com.ellenor.allklips.topic;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.ItemListFragment;
import com.ellenor.allklips.common.app.ListFragmentDelegate;
import com.ellenor.allklips.common.app.LoadState;
import com.ellenor.allklips.common.holder.IntHolder;
import com.ellenor.allklips.common.holder.LabeledFlag;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.RegisteredHolder;
import com.ellenor.allklips.common.util.ViewUtils;
import com.squareup.otto.Subscribe;

public abstract class BaseTopicListFragment<LV extends AbsListView>
        implements ListFragmentDelegate<Topic, LV> {
    /**
     * Read back from the saved bundle under "isPickMode" and left false when there is no saved
     * state.
     */
    public boolean pickMode = false;
    private TopicListSubscriber subscriber;
    private ListFragmentDelegate.DelegateCallback callback;

    @Override
    public void restoreState(Bundle savedInstanceState, Parcelable savedListState) {
        if (savedInstanceState != null) {
            pickMode = savedInstanceState.getBoolean("isPickMode", false);
        }

        // A new subscriber is made and registered on every restore; destroy depends on this having
        // happened.
        subscriber = new TopicListSubscriber(this);
        subscriber.register();
    }

    @Override
    public void onViewCreated(DelegateCallback callback, View rootView, Bundle savedInstanceState) {
        this.callback = callback;
    }

    @Override
    public final void bindHeader(View headerView) {
        // Only the title lines stay visible in the header. The empty title comes from
        // getEmptyTitleRes, which subclasses override, and the error title is always the
        // topic-load error.
        ViewUtils.setVisibility(headerView, R.id.txt_empty_message_desc, View.GONE);
        ViewUtils.setVisibility(headerView, R.id.btn_empty_message_action, View.GONE);

        ViewUtils.setTextRes(headerView, R.id.txt_empty_message_title, getEmptyTitleRes());
        ViewUtils.setTextRes(headerView, R.id.txt_empty_error_title, R.string.err_load_topics);
    }

    /**
     * Title of the empty list.
     */
    protected int getEmptyTitleRes() {
        return R.string.no_topics;
    }

    /**
     * While the list is empty, shows the progress panel during a load and the empty message after
     * it; an error panel left from an earlier load is hidden.
     */
    @Override
    public void setEmptyState(View headerView, boolean loading) {
        LV list = findListView(headerView);
        // A missing list or adapter counts as empty, so the panel can show before any adapter is
        // attached.
        boolean empty = list == null || list.getAdapter() == null || list.getAdapter().isEmpty();
        ItemListFragment.showState(headerView, empty, loading ? LoadState.PROGRESS : LoadState.NO_CONTENT);
    }

    @Override
    public void destroy() {
        subscriber.unregister();
    }

    @Override
    public Parcelable saveState() {
        // This delegate keeps no list state of its own.
        return null;
    }

    /**
     * Passes to the callback's onFinish, and does nothing before onViewCreated has stored a
     * callback.
     */
    public final void reload() {
        if (null != callback) {
            callback.onFinish();
        }
    }

    private void loadMore() {
        if (null != callback) {
            callback.onShow();
        }
    }

    /**
     * The default reaction to a refresh event goes through loadMore; FollowingTopicFragment
     * overrides it to call reload.
     */
    protected void onReloadRequested() {
        loadMore();
    }

    protected void onStateChanged(IntHolder count) {
        // Only counts of 2 and -1 start a load; any other count is ignored.
        if (count.count == 2 || count.count == -1) {
            loadMore();
        }
    }

    private static final class TopicListSubscriber
            extends RegisteredHolder<BaseTopicListFragment> {
        protected TopicListSubscriber(BaseTopicListFragment fragment) {
            super(fragment);
        }

        @Subscribe
        public final void onTopicRefresh(LabeledFlag event) {
            ifPresent(new TopicRefreshCallback(event));
        }

        @Subscribe
        public final void onListState(IntHolder event) {
            // The lambda receives the fragment from ifPresent and passes it the event unchanged.
            ifPresent(fragment -> fragment.onStateChanged(event));
        }
    }
}
