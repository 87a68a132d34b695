/*
 * Sets up layout animations on view groups across API levels. createFor returns one of three
 * objects: a base object whose methods do nothing below Honeycomb, an Api11 subclass that sets 150
 * ms durations and start delays, or an Api16 subclass that also animates CHANGING.
 * applyRecursively applies createFor to a whole view tree.
 */
package com.ellenor.allklips.common.util;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

public class LayoutTransitions {

  /**
   * These base no-ops are what remains when the container is null or the platform predates
   * Honeycomb.
   */
  public void enableChangeTransition() {
    // Do nothing.
  }

  public void setDefaultDuration() {
    // Do nothing.
  }

  public void setStartDelay(int transition) {
    //noinspection UnusedParameters
  }

  public static LayoutTransitions createFor(ViewGroup container) {
    LayoutTransitions transitions = new LayoutTransitions();
    // A LayoutTransition already on the container, for example one from
    // android:animateLayoutChanges, is adjusted rather than replaced; only a missing one is
    // created.
    if (container != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      LayoutTransition layoutTransition = container.getLayoutTransition();
      if (layoutTransition == null) {
        layoutTransition = new LayoutTransition();
        container.setLayoutTransition(layoutTransition);
      }
      transitions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
          ? new Api16Transitions(layoutTransition)
          : new Api11Transitions(layoutTransition);
    }

    // Called on every path. Delays go to views that appear and to views that move because another
    // disappears.
    transitions.enableChangeTransition();
    transitions.setDefaultDuration();
    transitions.setStartDelay(LayoutTransition.APPEARING);
    transitions.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING);

    return transitions;
  }

  public static void applyRecursively(ViewGroup vg) {
    if (vg != null) {
      // Walks the tree iteratively with an explicit stack (addLast and pollLast), so deep trees do
      // not grow the call stack. Each parent is handled before its children, with the last child
      // first.
      ArrayDeque<ViewGroup> viewGroups = new ArrayDeque<>();
      viewGroups.addLast(vg);
      do {
        final ViewGroup group = viewGroups.pollLast();
        createFor(group);

        final int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
          final View child = group.getChildAt(i);
          if (child instanceof ViewGroup) {
            viewGroups.addLast((ViewGroup)child);
          }
        }
      } while(! viewGroups.isEmpty());
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private static class Api11Transitions extends LayoutTransitions {

    LayoutTransition transition;
    Api11Transitions(LayoutTransition transition) {
      this.transition = transition;
    }

    @Override
    public final void setDefaultDuration() {
      // setDuration(long) sets every transition type to 150 ms.
      transition.setDuration(150);
    }

    @Override
    public final void setStartDelay(int transition) {
      this.transition.setStartDelay(transition, 150);
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private static final class Api16Transitions extends Api11Transitions {

    Api16Transitions(LayoutTransition transition) {
      super(transition);
    }

    @Override
    public final void enableChangeTransition() {
      // CHANGING covers layout changes not caused by adding or removing children; it is off by
      // default and needs API 16.
      transition.enableTransitionType(LayoutTransition.CHANGING);
    }
  }
}
