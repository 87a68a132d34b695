/*
 * Hosts one EditProfileFragment for the User passed in the intent, and returns that fragment's
 * user as the result when the activity finishes. The fragment is found by the tag
 * "EditProfileFragment" in onCreate, finish and onActivityResult, so the tag must match in all
 * three. Only successful crop results are forwarded to that fragment.
 */
package com.ellenor.allklips.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.BaseActivity;
import com.ellenor.allklips.common.model.User;
import com.soundcloud.android.crop.Crop;

public class EditProfileActivity extends BaseActivity {
    private static final String EXTRA_USER = "user";

    public static Intent createIntent(Context context, User user) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra(EXTRA_USER, user);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = getIntent().getParcelableExtra(EXTRA_USER);
        // A missing user is a caller error, so creation fails at once instead of going on with no
        // user.
        if (user == null) throw new IllegalArgumentException("User cannot be null");

        setContentView(R.layout.pnl_content);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Check if current fragment is already created
        String tag = "EditProfileFragment";
        // After a configuration change the fragment manager restores the fragment under this tag,
        // so a new one is added only on first creation.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            EditProfileFragment fragment = EditProfileFragment.newInstance(user);

            // Add it to the view hierarchy
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.pnl_content, fragment, tag);
            transaction.commit();
        }
    }

    /**
     * Hands the edited user back under the "user" extra, which SettingsFragment reads.
     */
    @Override
    public void finish() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("EditProfileFragment");
        // Without the fragment no result is set here, so the caller sees the default cancelled
        // result unless one was set earlier.
        if (fragment instanceof EditProfileFragment) {
            User user = ((EditProfileFragment) fragment).user;
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER, user));
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and failed or cancelled crops, stop at the base class.
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("EditProfileFragment");
            if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
