/*
 * Callback that receives a successful result of type T.
 */
package com.ellenor.allklips.common.data;

public interface Receiver<T> {

	void onSuccess(T result);
}
