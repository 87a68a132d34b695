/*
 * Calls reload on its FeaturedFragment when clicked; FeaturedFetchCallback attaches it, through
 * create, to the retry button after a failed fetch.
 */
package com.ellenor.allklips.featured;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private final FeaturedFragment fragment;

    private RetryClickListener(FeaturedFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FeaturedFragment fragment) {
        return new RetryClickListener(fragment);
    }

    @Override
    public final void onClick(View v) {
        fragment.reload();
    }
}
