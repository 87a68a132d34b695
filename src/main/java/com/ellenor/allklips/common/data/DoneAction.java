/*
 * Callback with a single notification that some work has finished.
 */
package com.ellenor.allklips.common.data;

public interface DoneAction {

	void onDone();
}
