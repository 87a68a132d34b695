/*
 * Marker interface that declares no methods or constants.
 */
package com.ellenor.allklips.common.app;

public interface Tag {
}
