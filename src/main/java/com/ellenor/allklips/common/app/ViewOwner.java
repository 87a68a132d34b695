package com.ellenor.allklips.common.app;

/**
 * A ViewSource used as a marker type, adding no members of its own.
 */
public interface ViewOwner extends ViewSource {

}
