/*
 * Holds a fragment and treats it as valid only while the base check passes and it has an activity
 * that is not finishing.
 */
package com.ellenor.allklips.common.util;

import android.support.v4.app.Fragment;

public class AttachedFragmentPredicate<F extends Fragment>
    extends RegisteredHolder<F> {

  public AttachedFragmentPredicate(F fragment) {
    super(fragment);
  }

  @Override
  public boolean isValid(F fragment) {
    return super.isValid(fragment)
        && fragment.getActivity() != null
        && !fragment.getActivity().isFinishing();
  }
}
