/*
 * Immutable wrapper around a single int count.
 */
package com.ellenor.allklips.common.holder;

public final class IntHolder {

	public final int count;

	public IntHolder(int count) {
		this.count = count;
	}
}
