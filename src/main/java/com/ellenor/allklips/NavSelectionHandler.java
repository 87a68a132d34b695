/*
 * Performs the fragment swap for one MenuSelectedEvent on the NavMenuController it is handed.
 * Within one transaction it saves and detaches the current menu's fragment, then reattaches the
 * target found by tag or creates it with any saved state. It wires sub-header and toolbar-scroll
 * callbacks, updates the action bar and commits. currentMenuId changes only after a commit, and
 * the drawers close whenever the activity is alive, even when the same menu is selected again.
 */
package com.ellenor.allklips;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.app.ScrollHost;
import com.ellenor.allklips.common.app.ToolbarScrollController;
import com.ellenor.allklips.common.app.ViewSelectable;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.WeakHolder;
import com.ellenor.allklips.featured.FeaturedFragment;
import com.ellenor.allklips.klip.HomeTabsFragment;
import com.ellenor.allklips.klip.KlipTabsFragment;
import com.ellenor.allklips.topic.TopicTabsFragment;

final class NavSelectionHandler implements WeakHolder.ValueCallback<NavMenuController> {
    private final NavMenuController.MenuSelectedEvent event;

    NavSelectionHandler(NavMenuController.MenuSelectedEvent event) {
        this.event = event;
    }

    @Override
    public final void accept(NavMenuController holder) {
        int menuId = event.menuId;

        if (holder.activity != null && !holder.activity.isFinishing()) {
            // Selecting the menu already shown skips the swap and only closes the drawers.
            if (menuId != holder.currentMenuId) {
                FragmentManager manager = holder.activity.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                Fragment curFragment = manager.findFragmentByTag(NavMenuController.fragmentTag(holder.currentMenuId));

                if (curFragment != null) {
                    // The state is saved before the detach, so the fragment can be recreated from
                    // it if it is no longer in the manager.
                    holder.savedStates.put(holder.currentMenuId, manager.saveFragmentInstanceState(curFragment));
                    transaction.detach(curFragment);
                }

                String tag = NavMenuController.fragmentTag(menuId);
                Fragment fragment = manager.findFragmentByTag(tag);

                // A detached fragment is still found by its tag and is simply reattached. A new
                // one is built only when none exists.
                if (fragment == null) {
                    switch (menuId) {
                        case R.id.nav_home:
                            fragment = HomeTabsFragment.newInstance();

                            break;
                        case R.id.nav_explore:
                            fragment = new KlipTabsFragment();

                            break;
                        case R.id.nav_topics:
                            // Defaults to the "kpop" topic. A logged-in user whose sessionState is
                            // 2 and who has subscriptions gets null instead.
                            String topic = "kpop";

                            if (AuthManager.getInstance().sessionState == 2) {
                                User user = AuthManager.getInstance().user;

                                if (user.subscriptions != null && user.subscriptions.size() > 0) {
                                    topic = null;
                                }
                            }

                            fragment = TopicTabsFragment.newInstance(topic);

                            break;
                        case R.id.nav_featured:
                            fragment = FeaturedFragment.newInstance();

                            break;
                    }

                    // An unhandled menu id returns before commit. The current fragment stays
                    // attached, currentMenuId is unchanged and the drawers stay open.
                    if (fragment == null) return;

                    // savedStates.get returns null when nothing was saved, so the fragment then
                    // starts fresh.
                    fragment.setInitialSavedState(holder.savedStates.get(menuId));

                    transaction.add(R.id.pnl_content, fragment, tag);
                } else {
                    transaction.attach(fragment);
                }

                // Fragments that support selection drive the activity's sub-header. For all
                // others, any leftover sub-headers are removed.
                if (fragment instanceof ViewSelectable) {
                    ((ViewSelectable) fragment).setSelectionListener(holder.activity::replaceSubHeader);
                } else {
                    holder.activity.removeSubHeaders();
                }

                if (fragment instanceof ScrollHost) {
                    ((ScrollHost) fragment).setScrollCallback(new ToolbarScrollController(holder.activity));
                }

                holder.activity.navigationPending = false;
                holder.activity.updateActionBar(true);

                transaction.commit();

                Analytics.getInstance().trackFragment(fragment);

                // After every swap, the end-side drawer is locked closed.
                holder.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);

                holder.currentMenuId = menuId;
            }

            holder.drawerLayout.closeDrawers();
        }
    }
}
