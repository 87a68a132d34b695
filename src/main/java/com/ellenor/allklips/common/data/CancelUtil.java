/*
 * Cancels a list callback by failing it with a CancellationException; its own callback methods
 * ignore every call.
 */
package com.ellenor.allklips.common.data;

import java.util.concurrent.CancellationException;

public final class CancelUtil<T> implements ErrorCallback, Receiver<T> {

	public static void cancel(ListCallback callback) {
		callback.onFailure(new CancellationException());
	}

	@Override
	public void onFailure(Exception failure) {
	}

	@Override
	public void onSuccess(T result) {
	}
}
