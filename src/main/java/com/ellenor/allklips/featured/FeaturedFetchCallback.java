/*
 * Receives the outcome of a featured-content fetch on behalf of a FeaturedFragment. Success hands
 * the KlipsAndTopics result to the fragment and ends its loading state. Failure also ends loading,
 * then shows the error panel with a retry button wired to reload, provided the fragment is still
 * attached and has a view.
 */
package com.ellenor.allklips.featured;

import android.view.View;
import android.widget.Button;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.KlipsAndTopics;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ViewUtils;

final class FeaturedFetchCallback implements ListCallback {
    final FeaturedFragment fragment;

    FeaturedFetchCallback(FeaturedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object data) {
        KlipsAndTopics result = (KlipsAndTopics) data;
        fragment.updateContent(result);
        fragment.setLoading(false);
    }

    @Override
    public final void onFailure(Object error) {
        // The error object must be an Exception, because the cast runs before it is logged.
        Logger.logDebug("failed to fetch featured result" + (Exception) error);
        fragment.setLoading(false);
        // Loading is cleared before this check, so a detached fragment still leaves its loading
        // state.
        if (!fragment.isAdded()) return;

        View v = fragment.getView();
        if (v == null) return;

        ViewUtils.setVisibility(v, R.id.empty_error, View.VISIBLE);
        final Button retry = ViewUtils.findViewById2(v, R.id.btn_retry);
        // Each failure sets a fresh listener, which replaces any earlier one on the same button.
        retry.setOnClickListener(RetryClickListener.create(fragment));
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
