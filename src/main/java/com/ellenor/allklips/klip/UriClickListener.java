package com.ellenor.allklips.klip;

import android.net.Uri;
import android.view.View;

/**
 * Binds one Uri per listener. The clicked view is ignored and the uri is passed to
 * NewKlipFragment.openImageViewer.
 */
final class UriClickListener implements View.OnClickListener
{
    private final NewKlipFragment fragment;
    private final Uri uri;

    private UriClickListener(NewKlipFragment fragment, Uri uri)
    {
        this.fragment = fragment;
        this.uri = uri;
    }

    public static View.OnClickListener create(NewKlipFragment fragment, Uri uri)
    {
        return new UriClickListener(fragment, uri);
    }

    @Override
    public final void onClick(View view)
    {
        NewKlipFragment.openImageViewer(this.fragment, this.uri);
    }
}
