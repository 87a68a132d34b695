/*
 * Hosts the drawer-driven main screen and first routes a restarted launch onward, before any
 * layout is built. After the layout and header bar are set up, a NavMenuController is created from
 * any saved drawer state. The activity then forwards lifecycle calls to the controller's drawer
 * toggle: a sync after creation, configuration changes and the home button. The controller's state
 * is saved with the instance, and its event subscriber is unregistered on destroy. The null checks
 * on navMenuController cover the early return in onCreate, where the controller is never created.
 */
package com.ellenor.allklips;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ellenor.allklips.common.app.ToolbarActivity;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.gcm.GcmRegistrar;
import com.ellenor.allklips.settings.SettingsActivity;

/**
 * The main screen: the section picked in the navigation drawer (NavMenuController) under the
 * header bar. The options menu leads to the settings.
 */
public class MainActivity extends ToolbarActivity {
    /**
     * Bundle key under which the controller's saved state is stored.
     */
    private static final String NAV_MENU_STATE = "navMenu";

    /**
     * Cleared by NavSelectionHandler once a section is shown.
     */
    boolean navigationPending;
    private NavMenuController navMenuController;

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restart that comes here instead of StartActivity (see StartupRouter.createLaunchIntent)
        // is routed like a launch, so it can still end on the update or welcome screen.
        if (savedInstanceState == null && StartupRouter.isFakeRestart(getIntent())) {
            Intent target = StartupRouter.resolveLaunchTarget(this, getIntent());

            // This activity hands over and finishes only when the router picks another screen; if
            // the router picks MainActivity itself, setup goes on as normal.
            if (!getComponentName().equals(target.getComponent())) {
                startActivity(target);
                finish();
                // Skips all setup, which leaves navMenuController null for the lifecycle methods
                // below.
                return;
            }
        }

        setContentView(R.layout.act_main);
        setupHeaderBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navMenuController = new NavMenuController(this,
                savedInstanceState == null ? null : savedInstanceState.getParcelable(NAV_MENU_STATE));
        // The toggle listens to the drawer, so its icon follows the drawer opening and closing.
        navMenuController.drawerLayout.addDrawerListener(navMenuController.drawerToggle);

        if (savedInstanceState == null) {
            // The signed-in user's device is registered for pushes (or Play services offered).
            GcmRegistrar.start(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (navMenuController != null) {
            // Runs after the instance state is restored, so the toggle's icon matches the drawer's
            // restored open or closed state.
            navMenuController.drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (navMenuController != null) {
            navMenuController.drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle takes the home button, which BaseActivity would take as "finish".
        if (navMenuController.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.menu_settings) {
            ActivityNavigator.startActivity(this, SettingsActivity.createIntent(this));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (navMenuController != null) {
            outState.putParcelable(NAV_MENU_STATE, navMenuController.saveState());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (navMenuController != null) {
            // Unregistered on destroy, so the finished activity's controller stops taking events.
            navMenuController.eventSubscriber.unregister();
        }
    }
}
