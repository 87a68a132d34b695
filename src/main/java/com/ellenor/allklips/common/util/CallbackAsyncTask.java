/*
 * Base class for background work whose subclasses set error inside doInBackground and whose owners
 * attach one ListCallback and any number of DoneAction hooks before it finishes.
 */
package com.ellenor.allklips.common.util;

import android.os.AsyncTask;

import com.ellenor.allklips.common.data.DoneAction;
import com.ellenor.allklips.common.data.ListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * An AsyncTask that reports to a ListCallback on the main thread: the error that doInBackground
 * recorded, else the result, or the cancellation. The done actions run after the callback.
 */
public abstract class CallbackAsyncTask<P, G, R> extends AsyncTask<P, G, R> {

  /**
   * Iterated on the main thread when the task ends, in insertion order; add actions before that.
   */
  public final List<DoneAction> doneActions = new ArrayList<>();
  /**
   * Set by doInBackground when the work failed; it is reported instead of the result.
   */
  protected Exception error;
  private ListCallback<R> callback;

  public void setCallback(ListCallback<R> callback) {
    this.callback = callback;
  }

  @Override
  protected void onPostExecute(R result) {
    if (callback != null) {
      if (error != null) {
        callback.onFailure(error);
      } else {
        callback.onSuccess(result);
      }
    }
    runDoneActions();
  }

  @Override
  protected void onCancelled() {
    // A cancelled task reports only onCancel, even if error was set.
    if (callback != null) callback.onCancel();
    runDoneActions();
  }

  private void runDoneActions() {
    for (DoneAction action : doneActions) {
      action.onDone();
    }
  }
}
