/*
 * Combines a type with a TargetRef built from the given target id and target type.
 */
package com.ellenor.allklips.common.model;

public final class TypedTarget {

	public final String type;
	public final TargetRef target;

	public TypedTarget(String type, String targetId, String targetType) {
		this.type = type;
		this.target = new TargetRef(targetId, targetType);
	}
}
