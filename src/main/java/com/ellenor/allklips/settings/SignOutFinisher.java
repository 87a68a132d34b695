/*
 * Singleton callback run on sign-out: given the SettingsActivity, it toasts a success message and
 * finishes the activity. It keeps no state.
 */
package com.ellenor.allklips.settings;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.util.WeakHolder;

final class SignOutFinisher implements WeakHolder.ValueCallback
{
    private static final SignOutFinisher instance = new SignOutFinisher();

    private SignOutFinisher() {}

    public static WeakHolder.ValueCallback getInstance() { return instance; }

    @Override
    public final void accept(Object target)
    {
        // The target must be a SettingsActivity, or the cast throws.
        final SettingsActivity activity = (SettingsActivity) target;
        ToastBuilder.showMessageRes(R.string.msg_signout_successfully);
        activity.finish();
    }
}
