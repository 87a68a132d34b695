package com.ellenor.allklips.common.app;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ellenor.allklips.common.widget.PagerScrollController;

import java.util.List;

/**
 * A tab pager adapter that connects its pages to a shared PagerScrollController. Each page that
 * implements TouchListenable gets the controller as its touch listener. Selecting a page turns the
 * controller off or on depending on that page's fragment. It must be registered as the ViewPager's
 * page change listener for onPageSelected to run.
 */
public abstract class TabPagerAdapter<E extends TabInfo> extends
    EntryPagerAdapter<E> implements ViewPager.OnPageChangeListener
{

  private PagerScrollController refreshController;

  public TabPagerAdapter(FragmentManager fragmentManager, List<E> entries,
      PagerScrollController refreshController) {
    super(fragmentManager, entries);
    this.refreshController = refreshController;
  }

  @Override
  public final Object instantiateItem(ViewGroup container, int position) {
    Object r = super.instantiateItem(container, position);
    // Pages that don't implement TouchListenable are returned unchanged and never reach the
    // controller.
    if (r instanceof TouchListenable) {
      ((TouchListenable) r).setTouchListener(refreshController);
    }
    return r;
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset,
      int positionOffsetPixels)
  {

  }

  @Override
  public final void onPageSelected(int position) {
    E entry = this.getEntry(position);
    // The controller is disabled for a page whose fragment is a Tag and enabled for every other
    // page, including a position with no entry; both the flag and the controller's own method are
    // updated.
    if (entry != null && entry.fragment instanceof Tag) {
      refreshController.enabled = false;
      refreshController.disable();
    } else {
      refreshController.enabled = true;
      refreshController.enable();
    }
  }

  @Override
  public final void onPageScrollStateChanged(int position) {

  }
}
