package com.ellenor.allklips.klip;

/**
 * Captures the fragment, source and media when created. run() hands them to
 * NewKlipFragment.applyInitialContent whenever it executes.
 */
final class MediaAddRunnable implements Runnable
{
    private final NewKlipFragment fragment;
    private final String source;
    private final MediaData media;

    private MediaAddRunnable(NewKlipFragment fragment, String source, MediaData media)
    {
        this.fragment = fragment;
        this.source = source;
        this.media = media;
    }

    public static Runnable create(NewKlipFragment fragment, String source, MediaData media)
    {
        return new MediaAddRunnable(fragment, source, media);
    }

    @Override
    public final void run()
    {
        NewKlipFragment.applyInitialContent(this.fragment, this.source, this.media);
    }
}
