/*
 * Lists ranked topics in a grid for a featured key taken from the arguments. onCreate reads the
 * column count once, and that count sets both the grid's columns and TopicRankAdapter's row
 * shading. createLoader passes the key's part after "/" to TopicRankFetcher, which pages
 * listTopics starting at the adapter's current item count. Tapping a topic opens its detail
 * screen. Refreshing is disabled: the menu item is removed and setRefreshing does nothing.
 */
package com.ellenor.allklips.featured;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.TopicApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.app.ItemListFragment;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.topic.TopicDetailActivity;

import java.util.List;

public class FeaturedTopicListFragment extends ItemListFragment {

    private String featuredKey;

    /**
     * The same value drives the grid's columns and the adapter's shading pattern, so the two
     * always agree.
     */
    private int columns;

    public static FeaturedTopicListFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("featuredKey", key);
        FeaturedTopicListFragment f = new FeaturedTopicListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            featuredKey = args.getString("featuredKey");
        }
        columns = getResources().getInteger(R.integer.board_klip_list_column_count);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout directly instead of calling super.onCreateView; columns is already
        // set, since onCreate runs before this.
        View v = inflater.inflate(R.layout.pnl_featured_grid, container, false);
        GridView gridView = findGrid(v);
        gridView.setNumColumns(columns);
        return v;
    }

    /**
     * Points the base list handling at the grid inside the inflated layout.
     */
    @Override
    protected final AbsListView findListView(View v) {
        return findGrid(v);
    }

    @Override
    protected final void setupEmptyViews(View empty) {
        super.setupEmptyViews(empty);
        ViewUtils.setTextRes(empty, R.id.txt_empty_message_title, R.string.no_topics);
        ViewUtils.setTextRes(empty, R.id.txt_empty_error_title, R.string.err_load_topics);
        ViewUtils.setVisibility(empty, R.id.txt_empty_message_desc, View.GONE);
        ViewUtils.setVisibility(empty, R.id.btn_empty_message_action, View.GONE);
    }

    @Override
    protected final MutableListAdapter<Topic> createAdapter(Context context) {
        return new TopicRankAdapter(context, columns);
    }

    @Override
    protected final PagedLoader createLoader(MutableListAdapter adapter) {
        // The key must contain a "/": "topics/most_viewed" yields the rank key "most_viewed",
        // while a key without "/" makes index 1 throw.
        String[] keyParts = featuredKey.split("/");
        return new TopicRankFetcher(adapter, keyParts[1]);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.removeItem(R.id.menu_refresh);
    }

    private static GridView findGrid(View v) {
        return ViewUtils.findViewById2(v, R.id.grid);
    }

    /**
     * Refresh state is ignored, so no progress indicator is shown for it.
     */
    @Override
    protected final void setRefreshing(boolean refreshing) {}

    @Override
    protected final void onItemClick(Object item, View view, int position, long id) {
        Topic topic = (Topic) item;
        // Opens the detail screen with the id of the tapped topic.
        ActivityNavigator.startActivity(this, TopicDetailActivity.createIntent(getActivity(), topic.getId()));
    }

    private static final class TopicRankFetcher extends PagedLoader<Topic> {

        private String rankKey;
        private int pageSize = 24;
        /**
         * Only these topic fields are requested from the API.
         */
        static final String[] projection = {"_id", "name", "cover", "aka", "portrait"};

        TopicRankFetcher(MutableListAdapter<Topic> adapter, String rankKey) {
            super(adapter);
            this.rankKey = rankKey;
            // Overwrites the field default of 24 before any request is made.
            pageSize = DimensionUtil.getPageSize();
        }

        @Override
        protected final void loadInitial(ListCallback<List<Topic>> callback) {
            ApiClient.getService(TopicApi.class).listTopics(rankKey, projection, 0, pageSize, callback);
        }

        @Override
        protected final void loadMore(ListCallback<List<Topic>> callback) {
            // The offset is the number of items already in the adapter: after one page of 24 rows,
            // the next request starts at 24.
            ApiClient.getService(TopicApi.class).
                    listTopics(rankKey, projection, adapter.getCount(), pageSize, callback);
        }
    }
}
