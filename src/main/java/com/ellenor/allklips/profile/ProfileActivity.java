/*
 * Toolbar screen that hosts one profile fragment. It shows ProfileFragment when the intent has no
 * "userId" extra, and UserProfileFragment for that id when it does.
 */
package com.ellenor.allklips.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.ToolbarActivity;

public class ProfileActivity extends ToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    /**
     * This adds the id that onCreate reads back under the same "userId" key.
     */
    public static Intent createIntentForUser(Context context, String userId) {
        Intent intent = createIntent(context);
        intent.putExtra("userId", userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_toolbar_container);
        setupToolbar();

        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = "contentFragment";
        // A fragment is added only on first creation, and after recreation the one restored under
        // "contentFragment" stays.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            Bundle args = getIntent().getExtras();
            // Missing extras and a missing key both give null, which selects ProfileFragment.
            String userId = args == null ? null : args.getString("userId");

            Fragment fragment = userId == null
                ? ProfileFragment.newInstance()
                : UserProfileFragment.newInstance(userId);

            // Add it to the view hierarchy
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.pnl_content, fragment, tag);
            transaction.commit();
        }
    }

}
