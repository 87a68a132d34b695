package com.ellenor.allklips.klip;

import android.view.View;

/**
 * Holds only the fragment. Each click is passed, with the clicked view, to
 * MediaPickerFragment.onMediaButtonClick.
 */
final class MediaPickerClickListener implements View.OnClickListener
{
    private final MediaPickerFragment fragment;

    private MediaPickerClickListener(MediaPickerFragment fragment)
    {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MediaPickerFragment fragment)
    {
        return new MediaPickerClickListener(fragment);
    }

    @Override
    public final void onClick(View view)
    {
        this.fragment.onMediaButtonClick(view);
    }
}
