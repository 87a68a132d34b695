/*
 * Shows one category's klips in a staggered grid and pages through the klip search API by category
 * key. newInstance stores the key in the arguments, onCreate reads it back, and the inner pager
 * sends it with every request. The first page is asked for with a null cursor, and each later page
 * with the created time of the last klip in the adapter. canLoadMore refuses further pages while
 * the fragment is hidden. A touch listener may be set before or after the view exists, and it is
 * put on the grid in whichever of onViewCreated or setTouchListener runs last.
 */
package com.ellenor.allklips.klip;

import android.os.Bundle;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.app.VisibilityAware;
import com.ellenor.allklips.common.app.TouchListenable;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.DimensionUtil;

import java.util.List;

/**
 * Staggered-grid list of klips for one category. It loads nothing until the host marks it visible
 * through setVisibleToUser(true).
 */
public class CategoryKlipListFragment extends KlipListFragment<StaggeredGridView> implements
        TouchListenable,
        VisibilityAware {

    private static final String CATEGORY_KEY = "categoryKey";

    private String categoryKey;

    private View.OnTouchListener touchListener;

    public static CategoryKlipListFragment newInstance(String categoryKey) {
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_KEY, categoryKey);
        CategoryKlipListFragment fragment = new CategoryKlipListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, categoryKey stays null and the pager sends a null key.
            categoryKey = bundle.getString(CATEGORY_KEY);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StaggeredGridView staggeredGridView = findListView(getView());
        // touchListener is still null here if setTouchListener has not been called yet; a later
        // call puts it on the grid.
        staggeredGridView.setOnTouchListener(touchListener);
    }

    @Override
    public final void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
        // Before the view exists only the field is stored, and onViewCreated applies it.
        if (isAdded() && getView() != null) {
            StaggeredGridView staggeredGridView = findListView(getView());
            staggeredGridView.setOnTouchListener(this.touchListener);
        }
    }

    /**
     * visible mirrors the last setVisibleToUser call. loaded turns true on the first onDataLoaded
     * and nothing in this class resets it.
     */
    private boolean visible;
    private boolean loaded;

    @Override
    protected final PagedLoader<Klip> createLoader(MutableListAdapter<Klip> adapter) {
        return new CategoryKlipPager(adapter);
    }

    @Override
    protected final void onDataLoaded() {
        super.onDataLoaded();
        loaded = true;
    }

    @Override
    protected final boolean canLoadMore() {
        // While hidden, no further page is requested even if the superclass would allow it.
        return super.canLoadMore() && visible;
    }

    @Override
    public final void setVisibleToUser(boolean visible) {
        this.visible = visible;
        // Refresh runs only when the fragment becomes visible before any data has arrived. If it
        // is shown twice before the first load finishes, refresh runs twice. After data has
        // loaded, later visibility changes do not reload.
        if (this.visible && !loaded) {
            refresh();
        }
    }

    private final class CategoryKlipPager extends PagedLoader<Klip> {
        /**
         * Read once, when the pager is built.
         */
        private int pageSize;

        CategoryKlipPager(MutableListAdapter<Klip> adapter) {
            super(adapter);
            pageSize = DimensionUtil.getPageSize();
        }

        @Override
        protected final void loadMore(ListCallback<List<Klip>> callback) {
            // Expects the adapter to hold at least one item. Its last klip's created time is the
            // cursor for the next page.
            Klip lastKlip = adapter.getItem(adapter.getCount() - 1);
            ApiClient.getService(KlipApi.class).searchKlips(
                    CategoryKlipListFragment.getColumns(), categoryKey, pageSize,
                    lastKlip.created, callback);
        }

        @Override
        protected final void loadInitial(ListCallback<List<Klip>> callback) {
            // A null cursor marks the first page.
            ApiClient.getService(KlipApi.class).searchKlips(
                    CategoryKlipListFragment.getColumns(), categoryKey, pageSize,
                    null, callback);
        }
    }
}
