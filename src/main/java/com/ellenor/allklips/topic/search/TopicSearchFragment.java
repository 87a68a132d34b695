/*
 * Shows topics matching a search query in a list, with an optional follow toggle per row and a
 * line stating the current query. The query survives recreation through the Bundle returned by
 * saveState and read back in restoreState. restoreState also registers a SearchEventSubscriber for
 * search events posted as TextHolder objects, and destroy unregisters it. SearchTopicLoader
 * fetches results 24 at a time from TopicRepository, using the number of rows already in the
 * adapter as the offset. When there is no query, it answers with an empty list posted to the main
 * thread.
 */
package com.ellenor.allklips.topic.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.TopicRepository;
import com.ellenor.allklips.common.app.ListFragmentDelegate;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.holder.TextHolder;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.RegisteredHolder;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.topic.BaseTopicListFragment;
import com.ellenor.allklips.topic.MinimalTopic;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TopicSearchFragment extends BaseTopicListFragment<AbsListView> {
    String query;
    private TextView resultText;
    private SearchEventSubscriber subscriber;

    @Override
    public final AbsListView findListView(View container) {
        return findTopicList(container);
    }

    @Override
    public final void restoreState(Bundle args, Parcelable state) {
        super.restoreState(args, state);

        // query is only overwritten when a saved Bundle is present.
        Bundle states = ObjectUtils.cast(state, Bundle.class);
        if (states != null) {
            query = states.getString("query");
        }

        // The subscriber is registered whenever state is restored, and destroy() unregisters it.
        subscriber = new SearchEventSubscriber(this);
        subscriber.register();
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        View view = inflater.inflate(R.layout.frg_topic_search_result, parent, false);

        View emptyDisplay = ViewUtils.findViewById2(view, android.R.id.empty);
        ListView list = findTopicList(view);
        // The list shows this view in its own place while it has no items; setEmptyState further
        // hides it during loading.
        list.setEmptyView(emptyDisplay);

        resultText = ViewUtils.findViewById2(view, R.id.txt_query);
        if (!TextUtils.isEmpty(query)) {
            resultText.setText(DimensionUtil.getString(R.string.fmt_search_result, query));
        }

        // Starts in the not-loading state: the progress panel is hidden, and the empty view stays
        // visible because no adapter is attached yet.
        setEmptyState(view, false);
        return view;
    }

    @Override
    public final void onViewCreated(ListFragmentDelegate.DelegateCallback callback, View parent, Bundle savedState) {
        super.onViewCreated(callback, parent, savedState);

        // Unlike createView, this also hides the query line when there is no query.
        updateQueryText();
    }

    @Override
    public final Parcelable saveState() {
        Bundle bd = new Bundle();
        // Only the query is saved; restoreState reads it back under the same key.
        bd.putString("query", query);

        return bd;
    }

    @Override
    public final void destroy() {
        super.destroy();

        // Relies on restoreState having created and registered the subscriber.
        subscriber.unregister();
    }

    private static ListView findTopicList(View container) {
        return ViewUtils.findViewById2(container, R.id.lst_topics);
    }

    @Override
    public final void setEmptyState(View container, boolean loading) {
        // INVISIBLE rather than GONE keeps the progress panel's space in the layout.
        ViewUtils.setVisibility(container, R.id.pnl_progress, loading ? View.VISIBLE : View.INVISIBLE);

        ListView list = findTopicList(container);
        if (list != null) {
            // The empty view appears only when no rows are present and nothing is loading; once
            // rows exist, it stays hidden either way.
            if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
                list.getEmptyView().setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
            } else {
                list.getEmptyView().setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final MutableListAdapter<Topic> createDataSource(Context context) {
        // pickMode decides whether rows show the follow toggle.
        return new FollowAdapter(context, pickMode);
    }

    @Override
    public final PagedLoader<Topic> createLoader(MutableListAdapter<Topic> adapter) {
        return new SearchTopicLoader(adapter);
    }

    final void updateQueryText() {
        if (!StringUtils.isEmpty(query)) {
            this.resultText.setVisibility(View.VISIBLE);
            this.resultText.setText(DimensionUtil.getString(R.string.fmt_search_result, query));
        } else {
            this.resultText.setVisibility(View.GONE);
        }
    }

    // Delivers an empty result on the main thread
    static void postResult(ListCallback<List<Topic>> callback) {
        // Posting instead of calling directly means the callback runs after the load call has
        // returned.
        AllKlipsApp.getMainHandler().post(ResultPoster.of(callback));
    }

    private static final class SearchEventSubscriber extends RegisteredHolder<TopicSearchFragment> {

        @Subscribe
        public final void onSearchEvent(TextHolder cmd) {
            this.ifPresent(new SearchQueryApplier(cmd));
        }

        SearchEventSubscriber(TopicSearchFragment fragment) {
            super(fragment);
        }
    }

    private final class SearchTopicLoader extends PagedLoader<Topic> {
        /**
         * Fields requested from the search API, fetched once per loader.
         */
        private String[] fields = MinimalTopic.declairedFields();

        @Override
        protected final void loadInitial(ListCallback<List<Topic>> callback) {
            String searchWord = query;
            if (StringUtils.isEmpty(searchWord)) {
                postResult(callback);
            } else {
                // Requests the first 24 matches at offset 0, limited to the fields MinimalTopic
                // declares.
                ApiClient.getService(TopicRepository.class).searchTopics(
                        searchWord,
                        fields,
                        24,
                        0,
                        callback);
            }
        }

        @Override
        protected final void loadMore(ListCallback<List<Topic>> callback) {
            String searchWord = query;
            if (StringUtils.isEmpty(searchWord)) {
                postResult(callback);
            } else {
                // The offset is the current row count, so after a first page of 24 rows the next
                // request starts at 24.
                ApiClient.getService(TopicRepository.class).searchTopics(
                        searchWord,
                        fields,
                        24,
                        adapter.getCount(),
                        callback);
            }
        }

        SearchTopicLoader(MutableListAdapter<Topic> adapter) {
            super(adapter);
        }
    }
}
