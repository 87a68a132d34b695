package com.ellenor.allklips.klip;

import android.view.View;

/**
 * A stateless shared instance. Each focus change goes with its view to
 * NewKlipFragment.hideKeyboardOnFocusLost, which takes no fragment.
 */
final class NewKlipFocusListener implements View.OnFocusChangeListener
{
    private static final NewKlipFocusListener instance = new NewKlipFocusListener();

    private NewKlipFocusListener() { }

    public static View.OnFocusChangeListener getInstance()
    {
        return instance;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        NewKlipFragment.hideKeyboardOnFocusLost(v, hasFocus);
    }
}
