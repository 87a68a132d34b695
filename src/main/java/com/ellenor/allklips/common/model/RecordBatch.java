/*
 * Wraps an array of ResourceRecord values; the array reference is kept, not copied.
 */
package com.ellenor.allklips.common.model;

/**
 * Batch of resource records
 */
public final class RecordBatch {
	public final ResourceRecord[] datas;

	public RecordBatch(ResourceRecord[] datas) {
		this.datas = datas;
	}
}
