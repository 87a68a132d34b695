/*
 * API response carrying ResultError details; its string form lists the inherited status, message
 * and detail, but not the error.
 */
package com.ellenor.allklips.common.data;

import com.ellenor.allklips.common.annotation.TypeMarker;

@TypeMarker
public class ResultResponse extends ApiResponse<ResultError> {

	@Override
	public String toString() {
		return "{"
				+ "status=" + status
				+ ", message=" + message
				+ ", detail=" + detail
				+ '}';
	}
}
