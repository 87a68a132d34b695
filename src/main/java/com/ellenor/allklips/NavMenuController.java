/*
 * Runs the main activity's navigation drawer. It builds the drawer toggle, a profile header and a
 * three-item menu list, and turns list clicks into MenuSelectedEvent posts on the app bus. Its
 * NavEventSubscriber receives menu, logout and IntHolder events and hands each one to a callback.
 * The fragment swap itself happens in NavSelectionHandler, which reads and writes currentMenuId
 * and savedStates here. saveState and restoreState carry the selected menu and per-menu fragment
 * states across recreation. The constructor registers the subscriber before restoreState posts the
 * initial selection.
 */
package com.ellenor.allklips;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.ellenor.allklips.common.holder.IntHolder;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.RegisteredHolder;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.profile.ProfileActivity;
import com.squareup.otto.Subscribe;

public final class NavMenuController implements AdapterView.OnItemClickListener {
    MainActivity activity;
    DrawerLayout drawerLayout;
    private View profileHeader;
    ListView navList;
    private NavMenuAdapter menuAdapter;
    android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Menu id whose fragment is shown. It starts at 0, which no resource id equals, so the first
     * selection always performs a swap.
     */
    int currentMenuId;
    /**
     * Fragment states keyed by menu id. NavSelectionHandler fills this when it detaches a fragment
     * and reads it back as initial state when that menu's fragment is created again.
     */
    SparseArray<Fragment.SavedState> savedStates;
    NavEventSubscriber eventSubscriber;

    NavMenuController(MainActivity activity, Parcelable savedState) {
        this.activity = activity;

        savedStates = new SparseArray<>();

        View view = ViewUtils.getContentView(activity);

        drawerLayout = ViewUtils.findViewById2(view, R.id.pnl_drawers);
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(activity, drawerLayout,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        drawerLayout.setStatusBarBackground(R.color.bg_statusbar_lower_layer);

        LayoutInflater inflater = activity.getLayoutInflater();

        navList = ViewUtils.findViewById2(view, R.id.list_nav_menu);

        profileHeader = inflater.inflate(R.layout.pnl_nav_profile, navList, false);
        // The header's data object is 119. onItemClick reads it back from the adapter to recognise
        // a click on the profile header.
        navList.addHeaderView(profileHeader, 119, true);
        navList.setOnItemClickListener(this);

        menuAdapter = new NavMenuAdapter(activity);

        // Notification is off while the items are added one by one and switched back on before the
        // adapter is attached to the list.
        menuAdapter.setNotifyOnChange(false);

        menuAdapter.add(new NavMenuItem(R.id.nav_home, R.drawable.ic_nav_home, R.string.home));
        menuAdapter.add(new NavMenuItem(R.id.nav_explore, R.drawable.ic_nav_klips, R.string.klips));
        menuAdapter.add(new NavMenuItem(R.id.nav_topics, R.drawable.ic_nav_topics, R.string.topics));

        menuAdapter.setNotifyOnChange(true);

        navList.setAdapter(menuAdapter);

        ViewUtils.setOnClick(view, R.id.nav_menu_feedback, FeedbackClickListener.create(activity));

        eventSubscriber = new NavEventSubscriber(this);

        eventSubscriber.register();

        // Runs last because selectMenuItem needs navList and the filled adapter.
        restoreState(savedState);
    }

    /**
     * Tag under which a menu's fragment is added, so it can be found again later. Menu id 7 gives
     * "navMenu:7".
     */
    static String fragmentTag(int menuId) {
        return "navMenu:" + menuId;
    }

    /**
     * Falls back to the home menu when the state is not a Bundle, for example null on a first
     * launch. Saved fragment states are used only when both arrays exist and have equal length.
     * Entries that are not Fragment.SavedState are skipped. The final post drives
     * NavSelectionHandler to show the chosen fragment.
     */
    private void restoreState(Parcelable savedState) {
        int selectedMenuId = R.id.nav_home;

        if (savedState instanceof Bundle) {
            Bundle bundle = (Bundle) savedState;

            selectedMenuId = bundle.getInt("selectedMenuId", R.id.nav_home);

            int[] keys = bundle.getIntArray("keys");
            Parcelable[] states = bundle.getParcelableArray("states");

            if (keys != null && states != null && keys.length == states.length) {
                for (int i = 0, n = keys.length; i < n; i++) {
                    if (states[i] instanceof Fragment.SavedState) {
                        savedStates.put(keys[i], (Fragment.SavedState) states[i]);
                    }
                }
            }
        }

        selectMenuItem(selectedMenuId);
        AllKlipsApp.getBus().post(new MenuSelectedEvent(selectedMenuId));
    }

    /**
     * The state that restoreState reads back: the selected menu and the fragment states saved
     * under their menu ids.
     */
    final Bundle saveState() {
        // Flattens the sparse map into two parallel arrays of equal length, which is the shape
        // restoreState checks for.
        int count = savedStates.size();
        int[] keys = new int[count];
        Parcelable[] states = new Parcelable[count];

        for (int i = 0; i < count; i++) {
            keys[i] = savedStates.keyAt(i);
            states[i] = savedStates.valueAt(i);
        }

        Bundle bundle = new Bundle();

        bundle.putInt("selectedMenuId", currentMenuId);
        bundle.putIntArray("keys", keys);
        bundle.putParcelableArray("states", states);

        return bundle;
    }

    /**
     * List positions count header rows, so the adapter index is shifted by the header count. With
     * one header, the third menu item (index 2) is list position 3. An unknown id leaves index at
     * -1, which becomes position 0 and checks the header row.
     */
    final void selectMenuItem(int menuId) {
        int headerCount = navList.getHeaderViewsCount();

        int index = -1;

        for (int i = 0, n = menuAdapter.getCount(); i < n; i++) {
            NavMenuItem item = menuAdapter.getItem(i);

            if (item.menuId == menuId) {
                index = i;
                break;
            }
        }

        navList.setItemChecked(Math.max(0, index + headerCount), true);
    }

    /**
     * Reads the current user from AuthManager. A null user means logged out, and the profile panel
     * is then hidden. Otherwise the avatar is loaded from the first photo, or the default drawable
     * is used when there are no photos, and the display name is set.
     */
    final void updateProfileHeader() {
        User user = AuthManager.getInstance().user;
        boolean profileVisible = (user != null);

        if (profileVisible) {
            ImageView profileImage = ViewUtils.findViewById2(profileHeader, R.id.img_avatar);

            if (!ArrayUtils.isEmpty(user.photos)) {
                Glide.with(activity)
                        .load(user.photos[0])
                        .crossFade()
                        .into(profileImage);
            } else {
                profileImage.setImageResource(R.drawable.avatar_default);
            }

            ViewUtils.setText(profileHeader, R.id.txt_name, user.getDisplayableName());
        }

        ViewUtils.setVisibility(profileHeader, R.id.pnl_profile, (profileVisible ? View.VISIBLE : View.GONE));
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows report id -1. Any other id is posted as the selected menu id.
        if (id != -1) { // not header cell
            AllKlipsApp.getBus().post(new MenuSelectedEvent((int) id));
        } else {
            // For a header row, the adapter item is the data object given to addHeaderView. It may
            // arrive as a Number or as text, and both are converted to an int tag.
            Adapter list = parent.getAdapter();
            Object item = list.getItem(position);
            int tag;

            if (item instanceof Number) {
                tag = ((Number) item).intValue();
            } else {
                tag = ObjectUtils.parseInt(ObjectUtils.toStringOrNull(item));
            }

            // A tag of 0 means no usable data, so the click is ignored.
            if (tag == 0) return;

            switch (tag) {
                // Profile header: opens the profile only when logged in, but closes the drawers
                // either way.
                case 119:
                    if (AuthManager.getInstance().isLoggedIn()) {
                        ActivityNavigator.startActivity(activity, ProfileActivity.createIntent(activity.getApplication()));
                    }
                    drawerLayout.closeDrawers();

                    break;
            }
        }
    }

    /**
     * Bus payload carrying a menu id. It is posted by restoreState and by menu row clicks.
     */
    static final class MenuSelectedEvent {
        public final int menuId;

        MenuSelectedEvent(int menuId) {
            this.menuId = menuId;
        }
    }

    /**
     * Bus subscriber that holds the controller. isValid adds the check that the activity exists
     * and is not finishing to the base validity check. Each handler passes a callback to
     * ifPresent.
     */
    static final class NavEventSubscriber extends RegisteredHolder<NavMenuController> {
        NavEventSubscriber(NavMenuController holder) {
            super(holder);
        }

        @Override
        protected final boolean isValid(NavMenuController holder) {
            return super.isValid(holder) && holder.activity != null && !holder.activity.isFinishing();
        }

        @Subscribe
        public final void onLogout(AuthManager.LogoutEvent event) {
            // A logout refreshes the header, which hides the profile panel now that the user is
            // gone.
            ifPresent(UserSessionHandler.getInstance());
        }

        @Subscribe
        public final void onSessionEvent(IntHolder event) {
            ifPresent(UserUpdateHandler.getInstance());
        }

        @Subscribe
        public final void onMenuSelected(MenuSelectedEvent event) {
            // A new handler is built per event because it carries the menu id. The other two
            // events use stateless shared callbacks.
            ifPresent(new NavSelectionHandler(event));
        }
    }
}
