/*
 * Hosts a KlipTabsFragment under a header bar and opens it on the category tab named by an intent
 * extra. onCreate reads the key and adds the fragment only when none is restored. It then wires
 * the fragment's tab strip into replaceSubHeader and its scrolling into a ToolbarScrollController.
 */
package com.ellenor.allklips.klip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.ToolbarActivity;
import com.ellenor.allklips.common.app.ToolbarScrollController;

public class KlipTabsActivity
        extends ToolbarActivity {
    /**
     * The key is stored under the fragment's own argument name, so onCreate and
     * KlipTabsFragment.newInstance read the same extra; a null key leaves the first tab selected.
     */
    public static Intent createIntent(Context context, String categoryKey) {
        Intent intent = new Intent(context, KlipTabsActivity.class);
        intent.putExtra(KlipTabsFragment.ARG_INIT_CATEGORY_KEY, categoryKey);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        String catKey = null;
        if (extras != null) {
            catKey = extras.getString(KlipTabsFragment.ARG_INIT_CATEGORY_KEY);
        }

        setContentView(R.layout.act_headerbar_container);
        setupHeaderBar();

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the restored tabs fragment. Adding
        // another here would stack a second copy, but the restored one needs this activity's
        // listeners again.
        KlipTabsFragment fragment = (KlipTabsFragment) fm.findFragmentById(R.id.pnl_content);
        if (fragment == null) {
            fragment = KlipTabsFragment.newInstance(catKey);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.pnl_content, fragment);
            transaction.commit();
        }
        // This can run before the fragment has a view; setSelectionListener then keeps the
        // listener until onCreateView has a tab strip to give it.
        fragment.setSelectionListener(this::replaceSubHeader);
        fragment.setScrollCallback(new ToolbarScrollController(this));
    }
}
