/*
 * Callback that receives an AppCompatActivity and hides its support action bar when built for
 * fullscreen, or shows it otherwise. FullscreenController's pre-API-16 helper builds one for each
 * state change.
 */
package com.ellenor.allklips.common.app;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.ellenor.allklips.common.util.WeakHolder;

/**
 * Action to hide / show the {@link ActionBar} associated to an {@link AppCompatActivity}.
 *
 * @see FullscreenController
 */
final class ActionBarVisibilityAction implements WeakHolder.ValueCallback {
    private final boolean fullscreen;

    ActionBarVisibilityAction(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public final void accept(Object activity) {
        // The argument is cast without a check, so it must be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

        if (fullscreen) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }
}
