/*
 * Keeps a fullscreen on/off flag for one activity and, on each real change, builds a small action
 * that applies the new state to the activity. create picks the variant by platform level. From API
 * 16 the immersive helper sets system UI flags through ImmersiveModeAction; below that, the legacy
 * helper hides or shows the action bar through ActionBarVisibilityAction. Both actions reach the
 * activity only through the ActivityHolder's ifPresent, never through a stored direct reference.
 */
package com.ellenor.allklips.common.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.ellenor.allklips.common.util.ActivityHolder;
import com.ellenor.allklips.common.util.WeakHolder;

/**
 * Toggles fullscreen either by
 * <ul>
 * <li>hiding / showing the ActionBar</li>
 * <li>changing the system UI visibility flags</li>
 * </ul>
 */
public abstract class FullscreenController {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static final class ImmersiveHelper extends FullscreenController {
        ImmersiveHelper(AppCompatActivity activity) {
            super(activity);
        }

        @Override
        protected final void applyState(boolean fullscreen) {
            runOnActivity(new ImmersiveModeAction(fullscreen));
        }
    }

    private static final class LegacyHelper extends FullscreenController {
        LegacyHelper(AppCompatActivity activity) {
            super(activity);
        }

        @Override
        protected final void applyState(boolean fullscreen) {
            runOnActivity(new ActionBarVisibilityAction(fullscreen));
        }
    }

    private ActivityHolder<AppCompatActivity> holder;
    /**
     * Starts false. It is package-visible so PhotoMatrixListener can read it, but it should change
     * only through setEnabled so that applyState stays in step.
     */
    boolean enabled;

    protected FullscreenController(AppCompatActivity activity) {
        holder = new ActivityHolder<AppCompatActivity>(activity);
    }

    /**
     * Uses the system UI flags from API 16, and the action bar below.
     */
    public static FullscreenController create(AppCompatActivity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? new ImmersiveHelper(activity) : new LegacyHelper(activity);
    }

    public final void toggle() {
        setEnabled(!enabled);
    }

    public final void setEnabled(boolean enabled) {
        // A call with the current value does nothing, so setEnabled(true) twice applies the state
        // once.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            applyState(enabled);
        }
    }

    protected final void runOnActivity(WeakHolder.ValueCallback<AppCompatActivity> action) {
        holder.ifPresent(action);
    }

    protected abstract void applyState(boolean enabled);
}
