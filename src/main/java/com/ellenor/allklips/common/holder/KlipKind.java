/*
 * Immutable pairing of a klip with a byte kind value.
 */
package com.ellenor.allklips.common.holder;

import com.ellenor.allklips.common.model.klip.Klip;

public final class KlipKind {

	public final Klip klip;
	public final byte kind;

	public KlipKind(Klip klip, byte kind) {
		this.klip = klip;
		this.kind = kind;
	}
}
