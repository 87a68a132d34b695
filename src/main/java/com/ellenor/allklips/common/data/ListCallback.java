/*
 * Callback for a loaded result that can also fail with an Exception or be cancelled.
 */
package com.ellenor.allklips.common.data;

public interface ListCallback<T> extends ErrorCallback, Receiver<T> {

	void onCancel();
}
