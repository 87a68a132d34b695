/*
 * Callback that sets the system UI visibility flags on the activity's decor view;
 * FullscreenController uses it from API 16.
 */
package com.ellenor.allklips.common.app;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ellenor.allklips.common.util.WeakHolder;

final class ImmersiveModeAction implements WeakHolder.ValueCallback {
    private final boolean enabled;

    ImmersiveModeAction(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void accept(Object object) {
        AppCompatActivity activity = (AppCompatActivity) object;
        // Both states keep LAYOUT_STABLE and LAYOUT_FULLSCREEN, so content stays laid out behind
        // the status bar either way. Only FULLSCREEN, which hides the status bar, is added or
        // dropped.
        activity.getWindow().getDecorView().setSystemUiVisibility(enabled ?
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
