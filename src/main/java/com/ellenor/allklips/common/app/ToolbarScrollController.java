package com.ellenor.allklips.common.app;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.ellenor.allklips.common.util.ActivityHolder;
import com.nineoldandroids.view.ViewHelper;

/**
 * Connects scroll callbacks to a ToolbarActivity's toolbar. It reshows the bar once a scroll
 * passes the touch slop or stops, and it starts the hide animation when a scroll begins if hiding
 * on scroll is enabled. Each callback first gets the activity and returns if get() gives null, so
 * events that arrive after the activity is gone do nothing.
 */
public final class ToolbarScrollController extends ActivityHolder<ToolbarActivity>
    implements ScrollHost.ScrollCallback
{
  public ToolbarScrollController(ToolbarActivity owner) {
    super(owner);
  }

  @Override
  public final void onScrolled(int dist) {
    ToolbarActivity owner = get();
    if (owner == null) {
      return;
    }

    // Distances at or below the activity's touch slop are ignored, so small jitters don't reshow
    // the bar.
    if (dist > owner.touchSlop) {
      owner.updateActionBar(false);
    }
  }

  @Override
  public final void onScrollEnded() {
    ToolbarActivity owner = get();
    if (owner == null) {
      return;
    }
  }

  @Override
  public final void setHideOnScroll(boolean hideOnScroll) {
    ToolbarActivity owner = get();
    if (owner == null) {
      return;
    }

    // This flag is what onScrollStarted checks before hiding the toolbar.
    owner.hideOnScroll = hideOnScroll;
  }

  @Override
  public final void onScrollStopped() {
    ToolbarActivity owner = get();
    if (owner == null) {
      return;
    }

    owner.updateActionBar(false);
  }

  @Override
  public final void onScrollStarted() {
    ToolbarActivity owner = get();
    if (owner == null) {
      return;
    }

    if (owner.hideOnScroll) {
      Toolbar toolbar = owner.getToolbar();
      if (toolbar != null) {
        // A toolbar that is not visible is left alone, and so is one whose hide animation is
        // already running.
        if (toolbar.getVisibility() != View.VISIBLE) {
          return;
        }

        if (owner.hideAnimator == null) {
          owner.hideAnimator = new HideToolbarAnimator(owner);
        } else if (owner.hideAnimator.isRunning()) {
          return;
        }

        // The header bar, if there is one, is moved instead of the toolbar, so the toolbar is only
        // the fallback target.
        ViewGroup target = owner.getHeaderBarView();
        if (target == null) {
          target = toolbar;
        }
        int currentY = -owner.toolbarOffset;
        // If a show animation was cancelled mid-way, the hide starts from the target's real
        // translation instead of the recorded offset, so it does not jump.
        if (ToolbarActivity.cancelAnimation(owner.showAnimator)) {
          currentY = (int) ViewHelper.getTranslationY(target);
        }
        // For example, with actionBarSize 56 and toolbarOffset 0, the target animates from 0 to
        // -56 and the recorded offset becomes 56.
        owner.hideAnimator.start(target, currentY, -owner.actionBarSize);
        owner.toolbarOffset = owner.actionBarSize;
      }
    }
  }
}
