package com.ellenor.allklips.common.model;

import com.ellenor.allklips.common.util.ObjectUtils;

import java.util.Arrays;

/**
 * The structure used to hold the resource metadata records.
 */
public final class ResourceRecord {
	public final String category;
	public final String type;
	public final String res;
	public final String img;
	/**
	 * The time in milliseconds when this record was created.
	 */
	public final long timeStamp;

	/**
	 * timeStamp is taken from the clock at construction.
	 */
	public ResourceRecord(String category, String type, String res,
			String img) {
		this.category = category;
		this.type = type;
		this.res = res;
		this.img = img;
		this.timeStamp = System.currentTimeMillis();
	}

	/**
	 * timeStamp is left out, so records with the same four fields are equal even when created at
	 * different times.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ResourceRecord that = (ResourceRecord) o;
		if (!ObjectUtils.equalsNullSafe(category, that.category))
			return false;
		if (!ObjectUtils.equalsNullSafe(type, that.type))
			return false;
		if (!ObjectUtils.equalsNullSafe(res, that.res))
			return false;
		return ObjectUtils.equalsNullSafe(img, that.img);

	}

	/**
	 * Built from the same four fields as equals.
	 */
	@Override
	public final int hashCode() {
		return Arrays.hashCode(new Object[] { category, type, res, img });
	}
}
