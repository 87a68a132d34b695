/*
 * A launch entry point with no layout of its own: it asks StartupRouter which screen fits the
 * incoming intent, starts that screen and finishes, so the back button never returns here.
 */
package com.ellenor.allklips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the screen StartupRouter picks and finishes.
 */
public class StartActivity extends Activity {
    public static Intent createIntent(Context context) {
        return new Intent(context, StartActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(StartupRouter.resolveLaunchTarget(this, getIntent()));
        finish();
    }
}
