/*
 * Loads a list page by page into a mutable adapter, using one shared callback for the first and
 * later pages. Callers set refreshing or loading before calling loadFirstPage or loadNextPage. The
 * callback reads loading to decide whether to replace or append items, then resets both flags and
 * notifies the listener.
 */
package com.ellenor.allklips.common.data;

import com.ellenor.allklips.common.util.CollectionUtils;

import java.util.List;

public abstract class PagedLoader<E> {

	public boolean refreshing;
	public boolean loading;
	public boolean empty;

	public MutableListAdapter<E> adapter;
	public LoadListener listener;
	public LoadCallback callback;

	public interface LoadListener {

		void onStart();

		void onError(Exception exception);

		void onFinish();
	}

	private final class LoadCallback implements ListCallback<List<E>> {

		@Override
		public void onSuccess(List<E> data) {
			// loading false means a first page or a refresh, so old items are cleared; when
			// loading a next page, e.g. page 2, results are appended.
			if (!loading) {
				adapter.clear();
			}

			if (!CollectionUtils.isEmpty(data)) {
				adapter.addAll(data);
				// empty reflects only this page: an empty next page sets it to true even though
				// earlier items remain in the adapter.
				empty = false;
			} else {
				empty = true;
			}

			refreshing = false;
			loading = false;

			// The listener is optional; with none set, the state still updates silently.
			if (listener != null) {
				listener.onFinish();
			}
		}

		@Override
		public void onFailure(Exception failure) {
			refreshing = false;
			loading = false;

			if (listener != null) {
				listener.onError(failure);
			}
		}

		@Override
		public void onCancel() {
			// CancelUtil fails this callback with a CancellationException, so cancellation resets
			// the flags and reaches the listener through onError.
			CancelUtil.cancel(this);
		}
	}

	public PagedLoader(MutableListAdapter<E> adapter) {
		this.adapter = adapter;
		this.callback = new LoadCallback();
	}

	protected abstract void loadInitial(ListCallback<List<E>> callback);

	protected abstract void loadMore(ListCallback<List<E>> callback);

	/**
	 * Requests the first page into callback; the list fragment sets the flags first.
	 */
	public final void loadFirstPage() {
		loadInitial(callback);
	}

	/**
	 * Requests the next page into callback; the list fragment sets the flags first.
	 */
	public final void loadNextPage() {
		loadMore(callback);
	}
}
