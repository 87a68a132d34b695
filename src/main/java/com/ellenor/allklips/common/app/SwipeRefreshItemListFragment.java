package com.ellenor.allklips.common.app;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.ViewUtils;

/**
 * An item list fragment whose content can be refreshed by swiping, where pulling down calls
 * reload(). Subclasses provide the content view and the list view id. The refresh layout is
 * optional: without one there is no swipe gesture and setRefreshing does nothing.
 */
public abstract class SwipeRefreshItemListFragment<E, LV extends AbsListView>
    extends ItemListFragment<E, LV>
{
  private SwipeRefreshLayout refreshLayout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Subclasses inflate the content view; this method only looks up the refresh layout inside it
    // and sets it up.
    View v = createContentView(inflater, container);

    this.refreshLayout = findRefreshLayout(v);
    // A content view without the swipe panel is allowed, in which case swipe refreshing is simply
    // left off.
    if (this.refreshLayout != null) {
      styleRefreshLayout(this.refreshLayout);
      this.refreshLayout.setOnRefreshListener(this::reload);
    }

    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // The reference is cleared with the view, so a late setRefreshing call after a load finishes
    // does nothing instead of touching a layout that is gone.
    refreshLayout = null;
  }

  protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

  protected abstract int getListViewId();

  protected void styleRefreshLayout(SwipeRefreshLayout refreshLayout) {
    refreshLayout.setColorSchemeResources(R.color.swipe_refresh_1, R.color.swipe_refresh_2,
        R.color.swipe_refresh_3, R.color.swipe_refresh_4);
  }

  protected SwipeRefreshLayout findRefreshLayout(View contentView) {
    // Subclasses may override this to find a different refresh layout id, or to return null.
    return ViewUtils.findViewById2(contentView, R.id.pnl_swipe);
  }

  @Override
  public final LV findListView(View contentView) {
    // Looked up by the id that getListViewId() supplies, so subclasses choose the list only
    // through that id.
    return ViewUtils.findViewById2(contentView, getListViewId());
  }

  @Override
  protected final void setRefreshing(boolean refreshing) {
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(refreshing);
    }
  }
}
