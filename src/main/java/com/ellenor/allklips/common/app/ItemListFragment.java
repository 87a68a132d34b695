/*
 * Ties a list view to a paging loader and to the empty, progress and error panels. refresh() and
 * loadNextPage() set the loader's busy flag and call its listener's onStart before asking for a
 * page. showLoading, hideLoading and showError then update the panels and the refresh indicator,
 * and clear replacing. This class sets the loader's loading and refreshing flags but never clears
 * them, so whatever finishes a load must reset them, or no further load starts. The Flags and
 * initialPage fields let subclasses or callers shape the next load.
 */
package com.ellenor.allklips.common.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.util.WeakHolder;

/**
 * List of items loaded page by page. The first page loads when the view is first created, the
 * next page is appended when the list is scrolled near its end, and a reload replaces the
 * contents with a fresh first page. While the list is empty, a panel shows the progress, the
 * empty message or the error with a retry button.
 * <p>
 * The adapter and loader are created once, on the first view creation, and kept while the
 * fragment lives, so a recreated view shows the loaded items again.
 *
 * @param <E>  type of the items
 * @param <LV> type of the list view
 */
public abstract class ItemListFragment<E, LV extends AbsListView> extends AkFragment {

    /**
     * Null until the first onViewCreated; refresh() and canLoadMore() treat a null loader as
     * nothing to do.
     */
    protected MutableListAdapter<E> adapter;
    protected PagedLoader<E> loader;

    /**
     * Set to a page other than 0 before onViewCreated to load the first page again although the
     * adapter already holds items. Reset once that load starts.
     */
    protected int initialPage;

    /**
     * Requests that the next reload() makes itself seen.
     */
    protected final Flags flags = new Flags();

    /**
     * True while the running load replaces the contents (a first page).
     */
    private boolean replacing;

    public static final class Flags {
        /**
         * The next reload() shows the refresh indicator; cleared by that reload.
         */
        public boolean reloadRequested;
    }

    protected abstract MutableListAdapter<E> createAdapter(Context context);

    protected abstract PagedLoader<E> createLoader(MutableListAdapter<E> adapter);

    protected abstract LV findListView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_item_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is null only before the first view, so a recreated view reuses both objects.
        boolean firstView = adapter == null;
        if (firstView) {
            adapter = createAdapter(getActivity());
            loader = createLoader(adapter);
            // Set only once, so the listener lives as long as the loader.
            loader.listener = new ItemListCallbacks(this);
        }

        LV listView = findListView(view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(ItemClickListener.create(this));
        // A subclass that returns null turns off paging by scroll.
        ItemScrollListener scrollListener = createScrollListener();
        if (scrollListener != null) {
            listView.setOnScrollListener(scrollListener);
        }
        ViewUtils.setOnClick(view, R.id.btn_empty_error_retry, ItemListClickAction.create(this));
        setupEmptyViews(view);

        // Reset before refresh() so that a later view recreation does not reload again.
        if (firstView || initialPage != 0) {
            initialPage = 0;
            refresh();
        } else {
            // A view recreated mid-load shows the progress panel again, because the earlier
            // showLoading call went to the old view.
            setLoadingState(loader.loading || loader.refreshing);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Set first so that reload() shows the refresh indicator.
            flags.reloadRequested = true;
            reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the texts of the empty and error panels; the view is the content view.
     */
    protected void setupEmptyViews(View emptyView) {
    }

    /**
     * Returns the listener that appends pages while scrolling, or null for none.
     */
    protected ItemScrollListener createScrollListener() {
        return new ItemScrollListener(3);
    }

    /**
     * Whether the next page may be requested. False once a page came back empty.
     */
    protected boolean canLoadMore() {
        // Relies on the loader's empty flag once a page has come back with no items.
        return loader != null && !loader.empty;
    }

    /**
     * Whether a reload of a list that has items shows the refresh indicator.
     */
    protected boolean isSwipeRefreshEnabled() {
        return true;
    }

    /**
     * Shows or hides the refresh indicator; nothing by default.
     */
    protected void setRefreshing(boolean refreshing) {
    }

    /**
     * Shows the progress panel while loading, else the empty message, while the list is empty.
     */
    protected void setLoadingState(boolean loading) {
        showState(loading ? LoadState.PROGRESS : LoadState.NO_CONTENT);
    }

    /**
     * Called when a load starts.
     */
    protected void onStartLoading() {
    }

    /**
     * Called when a page has been applied to the adapter.
     */
    protected void onDataLoaded() {
    }

    /**
     * Called after a first page replaced the contents, to rebuild the rows.
     */
    protected void resetAdapter(LV listView) {
    }

    protected void scrollToTop(LV listView) {
        listView.setSelection(0);
    }

    protected void onItemClick(Object item, View view, int position, long id) {
    }

    /**
     * Loads the first page again, replacing the contents when it arrives. Does nothing while a
     * load runs or before the view was first created.
     *
     * @return whether a load started
     */
    public boolean refresh() {
        // Returns false both while a load runs and before the first view created the loader.
        if (loader == null || loader.loading || loader.refreshing) {
            return false;
        }
        // Set before onStart so that showLoading knows this load replaces the list.
        replacing = true;
        loader.refreshing = true;
        loader.listener.onStart();
        loader.loadFirstPage();
        return true;
    }

    /**
     * Goes back to the top and loads the first page again.
     */
    public void reload() {
        // The flag is cleared here, so only the reload that follows the request shows the
        // indicator.
        if (flags.reloadRequested) {
            flags.reloadRequested = false;
            setRefreshing(true);
        }
        View view = getView();
        if (view != null) {
            // Without a view there is nothing to scroll, but the refresh still starts.
            scrollToTop(findListView(view));
        }
        refresh();
    }

    /**
     * Appends the next page unless a load runs or canLoadMore says no.
     */
    final void loadNextPage() {
        // Only one load runs at a time, whether it appends or replaces.
        if (loader == null || loader.loading || loader.refreshing || !canLoadMore()) {
            return;
        }
        // Unlike refresh(), replacing stays false, so the rows are kept when the page arrives.
        loader.loading = true;
        loader.listener.onStart();
        loader.loadNextPage();
    }

    void onReloadClick() {
        reload();
    }

    void showLoading() {
        onStartLoading();
        // The indicator shows only over existing rows. An empty list shows the progress panel
        // instead.
        if (replacing && isSwipeRefreshEnabled() && !adapter.isEmpty()) {
            setRefreshing(true);
        }
        if (getView() != null) {
            setLoadingState(true);
        }
    }

    void hideLoading() {
        setRefreshing(false);
        View view = getView();
        if (view != null) {
            // Rows are rebuilt only after a first page, not after an appended one.
            if (replacing) {
                resetAdapter(findListView(view));
            }
            setLoadingState(false);
        }
        // Cleared even when the view is gone, so the next load starts fresh.
        replacing = false;
        onDataLoaded();
    }

    void showError(Exception e) {
        replacing = false;
        if (getView() != null) {
            setLoadingState(false);
            showState(LoadState.ERROR);
        }
        // The error is passed to ItemListErrorAction through a WeakHolder of this fragment.
        new WeakHolder<ItemListFragment<E, LV>>(this).ifPresent(new ItemListErrorAction(e));
    }

    private void showState(LoadState state) {
        // A null adapter counts as empty, so the panels can show before any adapter exists.
        showState(getView(), adapter == null || adapter.isEmpty(), state);
    }

    /**
     * Shows the panel of the given state while the list is empty, and none once it has items.
     */
    public static void showState(View view, boolean empty, LoadState state) {
        // At most one panel is visible. Once the list has items, all three are hidden whatever the
        // state.
        ViewUtils.setVisibility(view, R.id.pnl_empty_progress,
                empty && state == LoadState.PROGRESS ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(view, R.id.pnl_empty_message,
                empty && state == LoadState.NO_CONTENT ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(view, R.id.pnl_empty_error,
                empty && state == LoadState.ERROR ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends the next page when the last visible item comes within threshold items of the end.
     * Leading and trailing items (headers, footers) are not counted.
     */
    public class ItemScrollListener implements AbsListView.OnScrollListener {
        private final int threshold;

        public ItemScrollListener(int threshold) {
            this.threshold = threshold;
        }

        protected int getLeadingCount() {
            return 0;
        }

        protected int getTrailingCount() {
            return 0;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // Example: 25 rows with 1 leading and 1 trailing give count 23. With first 15 and 6
            // visible, lastVisible is 19. 19 + 3 = 22 reaches count - 1 = 22, so the next page
            // loads.
            int count = totalItemCount - getLeadingCount() - getTrailingCount();
            int lastVisible = firstVisibleItem + visibleItemCount - 1 - getLeadingCount();
            // An empty list never triggers paging here; its first page comes from refresh().
            if (count > 0 && lastVisible + threshold >= count - 1) {
                loadNextPage();
            }
        }
    }
}
