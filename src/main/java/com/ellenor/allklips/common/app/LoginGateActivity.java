/*
 * Base activity that shows its content only to a logged-in user. onCreate builds the content, then
 * either shows a progress dialog and waits for TokenManager to report a token or a failure, or
 * checks login at once. A logged-out user is sent to the welcome screen, and that screen's result
 * decides whether to go on or finish. Going on either restores saved state, waiting for onResume
 * if needed, or starts the subclass's start intent. When that intent returns, the gate finishes,
 * first opening the main screen if it is the task root.
 */
package com.ellenor.allklips.common.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.holder.Marker;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.TokenManager;
import com.ellenor.allklips.welcome.WelcomeActivity;

public abstract class LoginGateActivity extends AppCompatActivity {
    /**
     * When hasSavedState is set, proceed restores state instead of launching the start intent, and
     * savedState is the bundle it hands to onRestoreState.
     */
    public Bundle savedState;
    public boolean hasSavedState;

    private boolean resumed;
    /**
     * Set when proceed runs before onResume. For example, onCreate, then checkLogin, then proceed
     * runs while resumed is still false, so the restore waits for onResume.
     */
    private boolean pendingRestore;

    protected abstract Intent getStartIntent();

    protected abstract void initContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTaskRoot()) {
            AllKlipsApp.getBus().post(new Marker());
        }

        initContent();

        AuthManager auth = AuthManager.getInstance();

        // The branch depends only on whether AuthManager's busProducer is null. In the waiting
        // branch, LoginSuccessListener later hides the dialog and calls checkLogin.
        if (auth.busProducer == null) {
            showProgress(R.string.msg_wait);
            TokenManager.addTokenListener(new LoginSuccessListener(this));
            TokenManager.addFailureListener(throwable -> {
                Logger.trackException(throwable);
                if (!isFinishing()) {
                    finish();
                }
            });
        } else {
            checkLogin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        if (pendingRestore) {
            pendingRestore = false;
            onRestoreState(savedState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    protected void onRestoreState(Bundle savedState) {

    }

    final void checkLogin() {
        AuthManager auth = AuthManager.getInstance();
        if (!auth.isLoggedIn()) {
            startActivityForResult(WelcomeActivity.createIntent(this), 555);
        } else {
            proceed();
        }
    }

    private void proceed() {
        if (hasSavedState) {
            if (resumed) {
                onRestoreState(savedState);
            } else {
                pendingRestore = true;
            }
        } else {
            startIntentOrFinish(getStartIntent());
        }
    }

    /**
     * A null intent finishes the gate at once; a root gate opens the main screen first.
     */
    public final void startIntentOrFinish(Intent startIntent) {
        if (startIntent != null) {
            startActivityForResult(startIntent, 666);
        } else {
            if (isTaskRoot()) {
                startActivity(AllKlipsApp.createMainIntent());
            }
            finish();
        }
    }

    public final void showProgress(int msgId) {
        String wait = getString(msgId);
        FragmentManager fm = getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag("frgProgressDialog");
        // A dialog is added only when none is registered under the tag, so repeated calls still
        // show one dialog.
        if (!(old instanceof DialogFragment)) {
            LoadingDialogFragment.newInstanceWithMessage(wait).show(fm, "frgProgressDialog");
        }
    }

    public final void hideProgress() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag("frgProgressDialog");
        if (old instanceof DialogFragment) {
            DialogFragment dialog = (DialogFragment) old;
            // Dismisses even after the activity has saved its state, where a plain dismiss would
            // throw.
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 555:
                // resultCode is not read; whether the welcome screen succeeded is judged from
                // AuthManager alone.
                AuthManager auth = AuthManager.getInstance();
                if (auth.isLoggedIn()) {
                    proceed();
                } else {
                    finish();
                }
                break;
            case 666:
                if (isTaskRoot()) {
                    startActivity(AllKlipsApp.createMainIntent());
                }
                finish();
                break;
        }
    }

}
