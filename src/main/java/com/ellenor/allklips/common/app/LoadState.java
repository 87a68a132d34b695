/*
 * Three display states for loaded content: in progress, nothing found, or failed.
 */
package com.ellenor.allklips.common.app;

public enum LoadState {
    PROGRESS, NO_CONTENT, ERROR
}
