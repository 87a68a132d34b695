/*
 * Click handler that clears the URL in a YouTubeUrlInputFragment; the private constructor makes
 * create, which returns a plain View.OnClickListener, the only way to build one.
 */
package com.ellenor.allklips.klip;

import android.view.View;

/**
 * Ignores the clicked view. Every click calls YouTubeUrlInputFragment.clearUrl with the held
 * fragment.
 */
final class YouTubeUrlClickListener implements View.OnClickListener
{
    private final YouTubeUrlInputFragment fragment;

    private YouTubeUrlClickListener(YouTubeUrlInputFragment fragment)
    {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(YouTubeUrlInputFragment fragment)
    {
        return new YouTubeUrlClickListener(fragment);
    }

    @Override
    public final void onClick(View view)
    {
        YouTubeUrlInputFragment.clearUrl(this.fragment);
    }
}
