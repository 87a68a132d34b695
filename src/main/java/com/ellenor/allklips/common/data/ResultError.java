/*
 * Error detail of an API result; its string form lists only the inherited error code.
 */
package com.ellenor.allklips.common.data;

import com.ellenor.allklips.common.annotation.TypeMarker;

@TypeMarker
public final class ResultError extends ApiResponse.ErrorInfo {

	@Override
	public final String toString() {
		return "{"
				+ "errorCode=" + errorCode
				+ '}';
	}
}
