package com.ellenor.allklips.klip;

/**
 * Never consumes either callback. Subclasses override shouldSkipFailure to change what h_ returns.
 */
public class DefaultRequestListener<T> implements com.bumptech.glide.g.f<String, T>
{
    @Override
    public final boolean a(Object model, boolean isFromMemoryCache, boolean isFirstResource)
    {
        return false;
    }

    @Override
    public final boolean h_()
    {
        return this.shouldSkipFailure();
    }

    public boolean shouldSkipFailure()
    {
        return false;
    }
}
