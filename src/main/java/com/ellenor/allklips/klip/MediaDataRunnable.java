/*
 * Defers NewKlipFragment.applyMedia until the returned Runnable is executed; the private
 * constructor leaves create as the only way to build one.
 */
package com.ellenor.allklips.klip;

/**
 * Captures the media now and passes it to NewKlipFragment.applyMedia only when run.
 */
final class MediaDataRunnable implements Runnable
{
    private final NewKlipFragment fragment;
    private final MediaData media;

    private MediaDataRunnable(NewKlipFragment fragment, MediaData media)
    {
        this.fragment = fragment;
        this.media = media;
    }

    public static Runnable create(NewKlipFragment fragment, MediaData media)
    {
        return new MediaDataRunnable(fragment, media);
    }

    @Override
    public final void run()
    {
        NewKlipFragment.applyMedia(this.fragment, this.media);
    }
}
