/*
 * Immutable wrapper around a single string.
 */
package com.ellenor.allklips.common.holder;

public final class TextHolder {

	public final String text;

	public TextHolder(String text) {
		this.text = text;
	}
}
