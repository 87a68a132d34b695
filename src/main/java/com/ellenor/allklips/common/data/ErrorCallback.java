/*
 * Failure callback whose failure type is fixed to Exception.
 */
package com.ellenor.allklips.common.data;

public interface ErrorCallback extends FailureCallback<Exception> {

}
