/*
 * Toolbar animator for the hide direction. When a run finishes without being cancelled, it resets
 * the animated view's translation to 0 and makes the toolbar GONE, so the toolbar is hidden by
 * visibility instead of by offset. A cancelled run leaves the view where it stopped, so
 * updateActionBar can reverse from there.
 */
package com.ellenor.allklips.common.app;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

final class HideToolbarAnimator extends ToolbarActivity.ToolbarAnimator {
    final ToolbarActivity activity;

    HideToolbarAnimator(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    final void onHide(View view, boolean cancelled) {
        if (!cancelled) {
            if (view != null) {
                ViewHelper.setTranslationY(view, 0.0F);
                Toolbar toolbar = activity.getToolbar();
                if (toolbar != null) {
                    toolbar.setVisibility(View.GONE);
                }
            }
        }
    }
}
