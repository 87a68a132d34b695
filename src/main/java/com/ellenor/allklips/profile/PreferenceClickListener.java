/*
 * Binds a ButtonPreference to EditProfileFragment's static handlePreferenceClick, so each click
 * passes both the fragment and that preference. The private constructor leaves create as the only
 * way to build one, typed as a plain View.OnClickListener.
 */
package com.ellenor.allklips.profile;

import android.view.View;

import com.ellenor.allklips.common.widget.ButtonPreference;

final class PreferenceClickListener implements View.OnClickListener {
    private final EditProfileFragment fragment;
    private final ButtonPreference preference;

    private PreferenceClickListener(EditProfileFragment fragment, ButtonPreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    public static View.OnClickListener create(EditProfileFragment fragment, ButtonPreference preference) {
        return new PreferenceClickListener(fragment, preference);
    }

    @Override
    public final void onClick(View v) {
        EditProfileFragment.handlePreferenceClick(fragment, preference);
    }
}
