/*
 * A Glide RequestListener base that leaves both outcomes to Glide by default.
 */
package com.ellenor.allklips.klip;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Never consumes either callback. Subclasses override shouldSkipFailure to change what onException
 * returns.
 */
public class DefaultRequestListener<T> implements RequestListener<String, T>
{
    @Override
    public final boolean onResourceReady(T resource, String model, Target<T> target,
            boolean isFromMemoryCache, boolean isFirstResource)
    {
        // Returning false lets Glide put the loaded resource into the target itself.
        return false;
    }

    @Override
    public final boolean onException(Exception e, String model, Target<T> target,
            boolean isFirstResource)
    {
        // Returning true here would stop Glide from applying its own failure handling, such as the
        // error drawable, to the target.
        return this.shouldSkipFailure();
    }

    public boolean shouldSkipFailure()
    {
        return false;
    }
}
