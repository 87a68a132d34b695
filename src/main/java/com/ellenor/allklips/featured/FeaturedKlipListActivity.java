/*
 * Hosts a FeaturedKlipListFragment for one featured key. createIntent stores the key under
 * "featuredKey". onCreate reads the key back, tracks the screen with it, titles the action bar
 * through FeaturedTitles, and adds the fragment only when the content panel holds none yet.
 */
package com.ellenor.allklips.featured;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.app.BaseActivity;

public class FeaturedKlipListActivity extends BaseActivity {
    public static Intent createIntent(Context context, String key) {
        Intent intent = new Intent(context, FeaturedKlipListActivity.class);
        // The extra name must match the one onCreate reads and the one the fragment's arguments
        // use.
        intent.putExtra("featuredKey", key);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pnl_content);
        String key = null;
        Bundle args = getIntent().getExtras();
        if (args != null) {
            key = args.getString("featuredKey");
            // Tracking runs only when the intent has extras; the key may still be null if this
            // extra is absent.
            Analytics.getInstance().trackScreen(this, key);
        }
        ActionBar actionBar = getSupportActionBar();
        // A null or unknown key yields title resource 0 from FeaturedTitles: no title is set then.
        if (actionBar != null && FeaturedTitles.getTitleRes(key) != 0) {
            actionBar.setTitle(FeaturedTitles.getTitleRes(key));
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.pnl_content);
        // After a configuration change the fragment manager restores the existing fragment, so one
        // is created only on first launch; without this check a second fragment would replace the
        // restored one.
        if (f == null) {
            f = FeaturedKlipListFragment.newInstance(key);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.pnl_content, f);
            ft.commit();
        }
    }
}
