/*
 * Lets an owner tell an object whether it is currently visible to the user.
 */
package com.ellenor.allklips.common.app;

public interface VisibilityAware {

  void setVisibleToUser(boolean visibleToUser);
}
