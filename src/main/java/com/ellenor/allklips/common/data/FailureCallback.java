/*
 * Generic callback that receives a failure value of type F.
 */
package com.ellenor.allklips.common.data;

public interface FailureCallback<F> {

	void onFailure(F failure);
}
