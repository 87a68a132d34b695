/*
 * Shows klips in a staggered grid with pull to refresh, and opens a klip's detail screen when it
 * is tapped. A tap stores the klip in selectedKlip and starts the detail activity. When the result
 * returns, onActivityResult matches it to selectedKlip by id. It then either removes that klip
 * from the KlipAdapter or copies the updated counters, translations and language onto it.
 * Subclasses choose the list view type LV. Layout, empty texts, adapter and paging size come from
 * here.
 */
package com.ellenor.allklips.klip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.SwipeRefreshItemListFragment;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.ViewUtils;

public abstract class KlipListFragment<LV extends AbsListView>
        extends SwipeRefreshItemListFragment<Klip, LV> {
    /**
     * Request code for the detail activity; onActivityResult ignores results with any other code.
     */
    private static final int DETAIL_ACTIVITY_REQUEST_CODE = 300;
    /**
     * Columns passed to KlipDetailActivity with every tapped klip; getColumns returns this same
     * array.
     */
    public static final String[] columns = {
            "_id",
            "author",
            "title",
            "text",
            "media",
            "created",
            "updated",
            "topic",
            "topics",
            "categories",
            "n_views",
            "n_comments",
            "n_loves",
            "loved",
            "lang",
            "text_translated",
            "provider",
    };
    /**
     * Klip tapped last, kept so the detail result can be applied to the instance the adapter
     * already holds; it stays set after the result is handled.
     */
    public Klip selectedKlip;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.frg_klip_staggered_grid, parent, false);
    }

    @Override
    protected void setupEmptyViews(View emptyView) {
        super.setupEmptyViews(emptyView);
        // The empty state shows only a title: the description and action button are hidden, and a
        // separate title is set for load errors.
        ViewUtils.setTextRes(emptyView, R.id.txt_empty_message_title, R.string.no_klips);
        ViewUtils.setVisibility(emptyView, R.id.txt_empty_message_desc, View.GONE);
        ViewUtils.setVisibility(emptyView, R.id.btn_empty_message_action, View.GONE);
        ViewUtils.setTextRes(emptyView, R.id.txt_empty_error_title, R.string.err_load_klips);
    }

    /**
     * The id is looked up in the view from createContentView, so it must name the grid inside that
     * layout.
     */
    @Override
    protected int getListViewId() {
        return R.id.staggered_grid;
    }

    @Override
    protected void styleRefreshLayout(SwipeRefreshLayout layout) {
        layout.setColorSchemeResources(
                R.color.swipe_refresh_1,
                R.color.swipe_refresh_2,
                R.color.swipe_refresh_3,
                R.color.swipe_refresh_4);
    }

    @Override
    protected final void onItemClick(
            Object arg, View view, int position, long id) {
        // Items that are not klips give null, so nothing opens, but selectedKlip is still
        // overwritten with null.
        Klip klip = ObjectUtils.cast(arg, Klip.class);
        selectedKlip = klip;
        if (klip != null) {
            Fragment parent = getParentFragment();
            Activity host = getActivity();
            Intent intent = KlipDetailActivity.createIntentWithKlip(host, klip, columns);
            // When nested, as in a KlipTabsFragment tab, the request starts from the parent, whose
            // onActivityResult passes results down to its added children; that is how this
            // fragment's onActivityResult receives them.
            ActivityNavigator.startForResult(parent != null ? parent : this, intent, DETAIL_ACTIVITY_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DETAIL_ACTIVITY_REQUEST_CODE) {
            Klip selectedKlip = this.selectedKlip;
            if (selectedKlip != null) {
                KlipAdapter adapter = (KlipAdapter) this.adapter;
                Klip result = data.getParcelableExtra("klip");
                // Only a result with the same id as the tapped klip is applied, so an unrelated
                // result changes nothing.
                if (result != null && selectedKlip.id.equals(result.id)) {
                    // Result code 2 removes the klip from the list; any other code keeps it and
                    // updates it in place.
                    if (resultCode == 2) {
                        adapter.removeKlip(selectedKlip);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Fields are copied onto the existing object instead of swapping in
                        // result, so the adapter keeps the instance it holds and only needs a
                        // redraw.
                        selectedKlip.isLovedByMe = result.isLovedByMe;
                        selectedKlip.loveCount = result.loveCount;
                        selectedKlip.viewCount = result.viewCount;
                        selectedKlip.commentCount = result.commentCount;
                        selectedKlip.translations = result.translations;
                        selectedKlip.language = result.language;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void resetAdapter(LV view) {
        ListAdapter adapter = view.getAdapter();
        // Unwraps one level, such as a header or footer wrapper, so that the inner adapter is the
        // one set again.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        // Clearing the adapter before setting it again makes the view drop its current items and
        // rebuild them from the adapter.
        view.setAdapter(null);
        view.setAdapter(adapter);
    }

    @Override
    protected MutableListAdapter<Klip> createAdapter(Context context) {
        return new KlipAdapter(context);
    }

    @Override
    protected ItemScrollListener createScrollListener() {
        // One page is a tenth of the screen height, rounded up: a height of 1920 gives 192, and
        // 1925 gives 193.
        int pageSize = (int) Math.ceil(DimensionUtil.getScreenHeight() / 10.0F);
        return new ItemScrollListener(pageSize);
    }

    public static String[] getColumns() {
        return columns;
    }
}
