/*
 * Shows klips from the general list API in a staggered grid. It has the same visibility gating as
 * the category list: the first refresh happens on the first visible call before any data, and
 * paging is blocked while hidden. An event handler is registered in onCreate and unregistered in
 * onDestroy. While registered, any KlipKind event passes ExploreRefreshAction to the handler's
 * ifPresent. The pager calls listKlips for the first page and listKlipsBefore with the last item's
 * created time for later ones.
 */
package com.ellenor.allklips.klip;

import android.os.Bundle;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.app.VisibilityAware;
import com.ellenor.allklips.common.app.TouchListenable;
import com.ellenor.allklips.common.holder.KlipKind;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.AttachedFragmentPredicate;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ExploreFragment extends KlipListFragment<StaggeredGridView> implements
        TouchListenable, VisibilityAware {

    private View.OnTouchListener touchListener;
    private ExploreEventHandler eventHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events arrive even while the view is
        // destroyed. The handler's base class decides whether the action actually reaches the
        // fragment.
        eventHandler = new ExploreEventHandler(this);
        eventHandler.register();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StaggeredGridView staggeredGridView = findListView(getView());
        staggeredGridView.setOnTouchListener(touchListener);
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
    public void onDestroy() {
        super.onDestroy();
        // Without this call the bus would keep delivering events to a destroyed fragment's
        // handler.
        eventHandler.unregister();
    }

    /**
     * loaded turns true on the first onDataLoaded and is never reset here. visible holds the last
     * value passed to setVisibleToUser.
     */
    private boolean loaded;
    private boolean visible;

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
        // Only the first visible call before any data arrives triggers a load. Later calls only
        // update the flag.
        if (this.visible && !loaded) {
            refresh();
        }
    }

    @Override
    protected final PagedLoader<Klip> createLoader(MutableListAdapter<Klip> adapter) {
        return new ExploreKlipPager(adapter);
    }

    /**
     * Static, so it holds the fragment only through its base class and not through an implicit
     * outer reference.
     */
    private static final class ExploreEventHandler extends
            AttachedFragmentPredicate<ExploreFragment> {
        ExploreEventHandler(ExploreFragment fragment) {
            super(fragment);
        }

        @SuppressWarnings("unused")
        @Subscribe
        public final void onKlipPosted(KlipKind event) {
            // The klip inside the event is not inspected, so every posted-klip event leads to the
            // refresh action.
            ifPresent(ExploreRefreshAction.get());
        }
    }

    private final class ExploreKlipPager extends PagedLoader<Klip> {
        private int pageSize;

        ExploreKlipPager(MutableListAdapter<Klip> adapter) {
            super(adapter);
            // Read once, when the pager is built.
            pageSize = DimensionUtil.getPageSize();
        }

        @Override
        protected final void loadMore(ListCallback<List<Klip>> callback) {
            // Expects the adapter to hold at least one item.
            Klip lastKlip = adapter.getItem(adapter.getCount() - 1);
            // Later pages use listKlipsBefore with the last item's created time; the first page
            // uses listKlips, which takes no cursor.
            ApiClient.getService(KlipApi.class).listKlipsBefore(
                    ExploreFragment.getColumns(), pageSize,
                    lastKlip.created, callback);
        }

        @Override
        protected final void loadInitial(ListCallback<List<Klip>> callback) {
            ApiClient.getService(KlipApi.class).listKlips(
                    ExploreFragment.getColumns(), pageSize, callback);
        }
    }
}
