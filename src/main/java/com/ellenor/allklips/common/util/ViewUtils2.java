package com.ellenor.allklips.common.util;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Collection;

public final class ViewUtils2 {

  public static <T> void addAllItems(ArrayAdapter<T> arrayAdapter, Collection<? extends T> items) {
    // ArrayAdapter.addAll exists only from API 11, so older devices add items one by one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      arrayAdapter.addAll(items);
    } else {
      // Notifications are held back during the loop and sent once at the end, not once per item.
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
    // Relative drawables follow start/end in right-to-left layouts and exist from API 17.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      textView.setCompoundDrawablesRelative(null, null, null, null);
    } else {
      textView.setCompoundDrawables(null, null, null, null);
    }
  }

  /**
   * Arguments are drawable resource ids, and 0 means no drawable.
   */
  public static void setDrawables(TextView textView, int startOfTheText, int endOfTheText) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      textView.setCompoundDrawablesRelativeWithIntrinsicBounds(startOfTheText, 0, endOfTheText, 0);
    } else {
      textView.setCompoundDrawablesWithIntrinsicBounds(startOfTheText, 0, endOfTheText, 0);
    }
  }

  public static void clearBackground(View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackground(null);
    } else {
      //noinspection deprecation
      view.setBackgroundDrawable(null);
    }
  }

  @SuppressWarnings("unchecked")
  @SafeVarargs
  public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
    // From API 11 execute() runs tasks one at a time, and the thread pool executor lets this task
    // run alongside others.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    } else {
      task.execute(params);
    }
  }

  public static void removeLayoutListener(
      ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
    // The remover was renamed in API 16, so the old name is used below that.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      //noinspection deprecation
      observer.removeGlobalOnLayoutListener(listener);
    } else {
      observer.removeOnGlobalLayoutListener(listener);
    }
  }
}
