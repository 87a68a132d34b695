/*
 * The common shape of a server response: a status, a message and a typed error detail.
 */
package com.ellenor.allklips.common.data;

import com.ellenor.allklips.common.annotation.TypeMarker;

@TypeMarker
public abstract class ApiResponse<D extends ApiResponse.ErrorInfo> {

	@TypeMarker
	public static abstract class ErrorInfo {

		public int errorCode;
	}

	/**
	 * Set from the response, not by this class; it has no constructor setting it.
	 */
	public int status;
	public String message;
	public D detail;

	/**
	 * Returns -1 when the response carries no detail.
	 */
	public int getErrorCode() {
		return (detail == null) ? -1 : detail.errorCode;
	}
}
