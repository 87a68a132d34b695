/*
 * Immutable pairing of a text label with an enabled flag.
 */
package com.ellenor.allklips.common.holder;

public final class LabeledFlag {

	public final String label;
	public final boolean enabled;

	public LabeledFlag(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
	}
}
