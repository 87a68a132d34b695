/*
 * A fragment and a string are fixed in each instance when create builds it. Every click then
 * passes both to the fragment class's static playVideo.
 */
package com.ellenor.allklips.klip;

import android.view.View;

/**
 * Binds one string per listener. The clicked view is ignored and the text is passed to
 * NewKlipFragment.playVideo.
 */
final class PlayVideoClickListener implements View.OnClickListener
{
    private final NewKlipFragment fragment;
    private final String text;

    private PlayVideoClickListener(NewKlipFragment fragment, String text)
    {
        this.fragment = fragment;
        this.text = text;
    }

    /**
     * The declared return type is only View.OnClickListener, so callers cannot reach the bound
     * fields.
     */
    public static View.OnClickListener create(NewKlipFragment fragment, String text)
    {
        return new PlayVideoClickListener(fragment, text);
    }

    @Override
    public final void onClick(View view)
    {
        NewKlipFragment.playVideo(this.fragment, this.text);
    }
}
