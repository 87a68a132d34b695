/*
 * A screen with a fixed layout, opened through createIntent.
 */
package com.ellenor.allklips.common.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ellenor.allklips.R;

/**
 * Shown when the server no longer serves this version of the app: asks the user to update it.
 */
public class AppUpdateActivity extends AppCompatActivity {
    /**
     * Builds an explicit Intent with no extras; the screen needs no input.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AppUpdateActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All content, including any action offered to the user, is defined in the layout.
        setContentView(R.layout.act_app_update);
    }
}
