/*
 * Null-tolerant helpers that look up views by id, modify them, and add or remove views. Lookups
 * start from a view, a dialog or an activity's content view. Progress and overlay views are
 * removed through detachView() and added through inflateAndAdd(), which takes touches and focus.
 * The rest choose between old and new platform calls by API level.
 */
package com.ellenor.allklips.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellenor.allklips.R;

import java.util.Collection;

public final class ViewUtils {

  @SuppressWarnings("unchecked")
  public static <V extends View> V findViewById4(Activity activity, int id) {
    // The content view is the android.R.id.content child of the decor view. A null activity gives
    // null.
    return findViewById2(getContentView(activity), id);
  }

  @SuppressWarnings("unchecked")
  public static <V extends View> V findViewById2(View view, int id) {
    // The cast is unchecked. A view of the wrong type fails with ClassCastException where the
    // result is assigned.
    return view == null ? null : (V) view.findViewById(id);
  }

  @SuppressWarnings("unchecked")
  public static <V extends View> V findViewById3(Dialog dlg, int id) {
    return dlg == null ? null : (V) dlg.findViewById(id);
  }

  public static View getContentView(Activity activity) {
    return activity == null ? null : activity.getWindow().getDecorView().findViewById(android.R.id.content);
  }

  /**
   * Same lookup as findViewById2(), typed as plain View.
   */
  public static View findOptionalView(View view, int id) {
    return view == null ? null : view.findViewById(id);
  }

  @SuppressWarnings("UnusedReturnValue")
  public static View setOnClick(View view, int id, View.OnClickListener listener) {
    View optionalView = findOptionalView(view, id);
    // A missing view leaves the listener unset and returns null.
    if (optionalView == null) return null;
    optionalView.setOnClickListener(listener);
    return optionalView;
  }

  public static View setVisibility(View view, int id, int visibility) {
    View optionalView = findOptionalView(view, id);
    if (optionalView == null) return null;
    optionalView.setVisibility(visibility);
    return optionalView;
  }

  public static TextView setText(View view, int id, CharSequence text) {
    // V is inferred as TextView here, so a non-TextView at this id throws ClassCastException on
    // assignment.
    TextView optionalView = findViewById2(view, id);
    if (optionalView == null) return null;
    optionalView.setText(text);
    return optionalView;
  }

  public static TextView setTextRes(View view, int id, int text) {
    TextView optionalView = findViewById2(view, id);
    if (optionalView == null) return null;
    optionalView.setText(text);
    return optionalView;
  }

  public static void setBadgeCount(TextView view, int count) {
    if (view != null) {
      // Counts of 99 or more show "99+", e.g. 150 gives "99+" and 42 gives "42". Negative counts
      // are printed as they are.
      if (count >= 99) {
        view.setText(String.format("%d", 99) + "+");
      }
      else {
        view.setText(String.format("%d", count));
      }
    }
  }

  private static ViewGroup findParentGroup(View view) {
    if (view == null) return null;
    ViewParent parent = view.getParent();
    // Skips ViewParent levels that are not ViewGroups. If none is found, the loop ends with null.
    while (parent != null && !(parent instanceof ViewGroup)) {
      parent = parent.getParent();
    }
    return (ViewGroup) parent;
  }

  public static ViewGroup asViewGroup(View view) {
    // Returns the view itself if it is a group, otherwise its nearest ancestor group.
    return view instanceof ViewGroup ? (ViewGroup) view : findParentGroup(view);
  }

  public static View findProgressView(Activity activity) {
    // Removes the view_progress view from the layout and returns it detached, or null if it is
    // absent.
    return detachView(getContentView(activity), R.id.view_progress);
  }

  public static View detachView(View view, int id) {
    ViewGroup contentView = asViewGroup(view);
    if (contentView == null) return null;
    View progress = findOptionalView(contentView, id);
    if (progress == null) return null;
    // The found view may sit deeper than the starting group, so it is removed from its own nearest
    // parent group.
    if (progress.getParent() != contentView) {
      contentView = findParentGroup(progress);
      if (contentView == null) return null;
    }
    contentView.removeView(progress);
    return progress;
  }

  public static View createProgressView(Activity activity) {
    if (activity == null) return null;
    ViewGroup contentView = asViewGroup(getContentView(activity));
    LayoutInflater inflater = activity.getLayoutInflater();
    // Adds the large modal progress panel on top of the content view.
    return inflateAndAdd(inflater, contentView, R.layout.pnl_modal_progress_large);
  }

  public static View inflateInto(View view, int layoutId) {
    ViewGroup parent = asViewGroup(view);
    return parent == null ? null : inflateAndAdd(LayoutInflater.from(parent.getContext()), parent, layoutId);
  }

  private static View inflateAndAdd(LayoutInflater inflater, ViewGroup parent, int layoutId) {
    // NOTE consume touch events to make view work modal
    final View view = inflater.inflate(layoutId, parent, false);
    parent.addView(view);
    if (view != null) {
      view.setClickable(true);
      view.setFocusableInTouchMode(true);
      // Taking focus pulls it away from views behind the overlay.
      view.requestFocus();
    }
    return view;
  }

  public static boolean isDescendant(View view, View ancestor) {
    if (view == null || ancestor == null) return false;
    // Walks up the parent chain, stopping at the first parent that is not a ViewGroup.
    if (view == ancestor) return true;
    final ViewParent parent = view.getParent();
    return parent instanceof ViewGroup && isDescendant((View) parent, ancestor);
  }

  public static <T> void addAllItems(ArrayAdapter<T> arrayAdapter, Collection<? extends T> items) {
    // From API 11 addAll() is used. Older levels add items one by one with change notifications
    // off, then notify once. notifyDataSetChanged() turns automatic notification back on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      arrayAdapter.addAll(items);
    } else {
      arrayAdapter.setNotifyOnChange(false);
      for (T item : items) {
        arrayAdapter.add(item);
      }
      arrayAdapter.notifyDataSetChanged();
    }
  }

  @SafeVarargs
  public static <T> void addAllArray(ArrayAdapter<T> arrayAdapter, T... items) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Same split as addAllItems(), for varargs.
      arrayAdapter.addAll(items);
    } else {
      arrayAdapter.setNotifyOnChange(false);
      for (T item : items) {
        arrayAdapter.add(item);
      }
      arrayAdapter.notifyDataSetChanged();
    }
  }

  public static void clearDrawables(TextView textView) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Relative (start/end) drawables follow the layout direction from API 17. Older levels use
      // left/right.
      textView.setCompoundDrawablesRelative(null, null, null, null);
    } else {
      textView.setCompoundDrawables(null, null, null, null);
    }
  }

  public static void setDrawables(TextView textView, int startOfTheText, int endOfTheText) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // The two resource ids go to start and end. Zero leaves top and bottom without drawables.
      textView.setCompoundDrawablesRelativeWithIntrinsicBounds(startOfTheText, 0, endOfTheText, 0);
    } else {
      textView.setCompoundDrawablesWithIntrinsicBounds(startOfTheText, 0, endOfTheText, 0);
    }
  }

  public static void clearBackground(View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // setBackground() exists from API 16. Older levels use the deprecated
      // setBackgroundDrawable().
      view.setBackground(null);
    } else {
      //noinspection deprecation
      view.setBackgroundDrawable(null);
    }
  }

  @SuppressWarnings("unchecked")
  @SafeVarargs
  public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // From API 11 execute() runs tasks one at a time, so the thread pool executor is chosen
      // explicitly to let tasks run in parallel.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    } else {
      task.execute(params);
    }
  }

  public static void removeLayoutListener(
      ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
    // Below API 16, only the deprecated removeGlobalOnLayoutListener() name exists.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      //noinspection deprecation
      observer.removeGlobalOnLayoutListener(listener);
    } else {
      observer.removeOnGlobalLayoutListener(listener);
    }
  }
}
