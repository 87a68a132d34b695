/*
 * Shows ranked klips in a grid for a featured key passed in the arguments. createLoader takes the
 * part of the key after "/" as the rank key, and KlipRankFetcher pages through the topic API with
 * it. KlipRankAdapter marks each cell with its 1-based rank. Swipe-to-refresh is not used here and
 * the refresh menu item is removed, so paging is the only loading the user drives. createLoader
 * needs featuredKey, which onCreate fills from the arguments.
 */
package com.ellenor.allklips.featured;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.TopicApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.klip.BoardKlipAdapter;
import com.ellenor.allklips.klip.KlipAdapter;
import com.ellenor.allklips.klip.KlipListFragment;

import java.util.ArrayList;
import java.util.List;

public class FeaturedKlipListFragment extends KlipListFragment {

    /**
     * Filled from the arguments in onCreate; stays null when the fragment has no arguments.
     */
    private String featuredKey;

    /**
     * Casts to GridView, so the view with the id from getListViewId must be a grid; selecting 0
     * jumps to the first cell.
     */
    @Override
    protected final void scrollToTop(AbsListView listView) {
        ((GridView) listView).setSelection(0);
    }

    /**
     * The key travels in the arguments Bundle so it survives fragment recreation; onCreate reads
     * it back.
     */
    public static FeaturedKlipListFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("featuredKey", key);
        FeaturedKlipListFragment f = new FeaturedKlipListFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Returning null gives this list no swipe-to-refresh layout.
     */
    @Override
    protected final SwipeRefreshLayout findRefreshLayout(View contentView) {
        return null;
    }

    @Override
    protected final MutableListAdapter<Klip> createAdapter(Context context) {
        return new KlipRankAdapter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            featuredKey = args.getString("featuredKey");
        }
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.pnl_featured_grid, container, false);
    }

    @Override
    protected final int getListViewId() {
        return R.id.grid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        GridView gridView = (GridView) findListView(v);
        // The column count comes from an integer resource, so it can differ between screen
        // configurations.
        int numColumn = getResources().getInteger(R.integer.board_klip_list_column_count);
        gridView.setNumColumns(numColumn);
        return v;
    }

    @Override
    protected final void setupEmptyViews(View empty) {
        super.setupEmptyViews(empty);
        ViewUtils.setTextRes(empty, R.id.txt_empty_message_title, R.string.no_klips);
        ViewUtils.setTextRes(empty, R.id.txt_empty_error_title, R.string.err_load_klips);
        // Only the two titles remain in the empty panel; the description and action button are
        // hidden.
        ViewUtils.setVisibility(empty, R.id.txt_empty_message_desc, View.GONE);
        ViewUtils.setVisibility(empty, R.id.btn_empty_message_action, View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops the refresh action inherited from the base menu.
        menu.removeItem(R.id.menu_refresh);
    }

    @Override
    protected final PagedLoader createLoader(MutableListAdapter adapter) {
        // The key must contain a "/": "klips/most_viewed" splits into ["klips", "most_viewed"],
        // and keyParts[1] is "most_viewed". A key without a "/" leaves a one-element array, and
        // index 1 then throws.
        String[] keyParts = featuredKey.split("/");
        // The static KlipListFragment.columns array is passed as the list of fields to request for
        // each klip.
        return new KlipRankFetcher(keyParts[1], KlipListFragment.columns, adapter);
    }

    /**
     * Pages ranked klips from the topic API. Each successful response advances offset by pageSize,
     * so the next loadMore asks for the rows that follow the last page requested.
     */
    private static final class KlipRankFetcher extends PagedLoader<Klip> {

        private String rankKey;
        private String[] fields;

        KlipRankFetcher(String rankKey, String[] fields, MutableListAdapter<Klip> adapter) {
            super(adapter);
            this.rankKey = rankKey;
            this.fields = fields;
            // Replaces the default of 24 from the field initializer, which runs before this
            // constructor body.
            pageSize = DimensionUtil.getPageSize();
        }

        /**
         * Field initializers run before the constructor body, so DimensionUtil's page size
         * overwrites 24 before any request.
         */
        int pageSize = 24;
        int offset = 0;

        @Override
        protected final void loadInitial(ListCallback<List<Klip>> callback) {
            Logger.logDebug("refreshing list items - ranking klips/" + rankKey);
            // A refresh resets offset so that later pages count again from the first row; this
            // request itself passes a literal 0.
            offset = 0;
            ApiClient.getService(TopicApi.class).listTopicKlips(rankKey, fields, 0, pageSize,
                    new KlipRankCallback(callback));
        }

        @Override
        protected final void loadMore(ListCallback<List<Klip>> callback) {
            Logger.logDebug("appending list items - ranking klips/" + rankKey);
            // offset counts requested rows, not rows kept: with a page size of 24, two successful
            // pages make it 48 even if nulls were dropped.
            ApiClient.getService(TopicApi.class).listTopicKlips(rankKey, fields, offset, pageSize,
                    new KlipRankCallback(callback));
        }

        final class KlipRankCallback implements ListCallback {
            ListCallback<List<Klip>> delegate;

            KlipRankCallback(ListCallback<List<Klip>> d) {
                delegate = d;
            }

            @Override
            public final void onSuccess(Object data) {
                // Advances by the full page size, however many items came back, and before the
                // null entries are filtered out.
                offset += pageSize;
                List<Klip> klips = new ArrayList<Klip>();
                // Null entries are dropped, so the delegate receives only non-null klips.
                for (Klip klip : (List<Klip>) data) {
                    if (klip != null) {
                        klips.add(klip);
                    }
                }
                if (delegate != null) {
                    delegate.onSuccess(klips);
                }
            }

            @Override
            public final void onFailure(Object error) {
                Exception ex = (Exception) error;
                if (delegate != null) {
                    delegate.onFailure(ex);
                }
            }

            /**
             * Cancellation goes to CancelUtil with this wrapper; it is not forwarded to the
             * delegate.
             */
            @Override
            public final void onCancel() {
                CancelUtil.cancel(this);
            }
        }
    }

    /**
     * Reuses BoardKlipAdapter's rows with a rank layout and adds a rank label to each cell.
     */
    private final class KlipRankAdapter extends BoardKlipAdapter {

        public KlipRankAdapter(Context context) {
            super(context);
        }

        @Override
        protected final int getLayoutId() {
            return R.layout.lsi_klip_rank;
        }

        @Override
        protected final KlipAdapter.ViewHolder createViewHolder() {
            return new KlipRankViewHolder();
        }

        @Override
        protected final void initViews(View row, KlipAdapter.ViewHolder viewHolder) {
            super.initViews(row, viewHolder);
            KlipRankViewHolder vh = (KlipRankViewHolder) viewHolder;
            // The rank label is looked up once per inflated row and kept in the holder for reuse.
            vh.rankView = ViewUtils.findViewById2(row, R.id.pnl_rank);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // The cast below relies on the row's tag being the holder made by createViewHolder,
            // which here is a KlipRankViewHolder.
            convertView = super.getView(position, convertView, parent);
            KlipRankViewHolder vh = (KlipRankViewHolder) convertView.getTag();
            // Visibility and size are set on every bind because rows are recycled and may carry
            // settings from another position.
            vh.rankView.setVisibility(View.VISIBLE);
            // Ranks are 1-based: position 0 shows "1".
            vh.rankView.setText(String.valueOf(position + 1));
            vh.rankView.setTextSize(10f);
            // Position 99 is rank 100, the first three-digit rank, so it and every later rank are
            // drawn at 8sp instead of 10sp.
            if (position >= 99) {
                vh.rankView.setTextSize(8f);
            }
            vh.contentText.setVisibility(View.VISIBLE);
            return convertView;
        }

        final class KlipRankViewHolder extends BoardViewHolder {
            public TextView rankView;
        }
    }
}
