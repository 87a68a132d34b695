/*
 * Singleton callback that, given a SettingsActivity, finds its settings fragment and rebinds it to
 * the user AuthManager currently holds. It has no state, so one shared instance serves every
 * activity.
 */
package com.ellenor.allklips.settings;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.WeakHolder;

final class FragmentRefresher implements WeakHolder.ValueCallback
{
    private static final FragmentRefresher instance = new FragmentRefresher();

    private FragmentRefresher() {}

    public static WeakHolder.ValueCallback getInstance() { return instance; }

    @Override
    public final void accept(Object target)
    {
        final SettingsFragment fragment =
            (SettingsFragment) ((SettingsActivity) target)
                .getSupportFragmentManager()
                .findFragmentById(R.id.frg_settings);
        // The lookup finds nothing, or an unattached fragment, while the activity is still
        // building or tearing down its fragments; bindUser then does nothing if the user is
        // unchanged.
        if(fragment != null && fragment.isAdded()) {
            fragment.bindUser(AuthManager.getInstance().user);
        }
    }
}
