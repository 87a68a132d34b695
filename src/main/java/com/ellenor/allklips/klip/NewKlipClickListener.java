package com.ellenor.allklips.klip;

import android.view.View;

/**
 * Forwards every click, with its view, to NewKlipFragment.onViewClick for the held fragment.
 */
final class NewKlipClickListener implements View.OnClickListener
{
    private final NewKlipFragment fragment;

    private NewKlipClickListener(NewKlipFragment fragment)
    {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(NewKlipFragment fragment)
    {
        return new NewKlipClickListener(fragment);
    }

    @Override
    public final void onClick(View view)
    {
        NewKlipFragment.onViewClick(this.fragment, view);
    }
}
