/*
 * Pager adapter over a list of TabInfo entries. Each page's fragment and title come from the entry
 * at that position, and each change of primary page is reported to Analytics. Subclasses supply
 * only the analytics name. Lookups return null, and the count is zero, when the list is null or
 * empty; lookups also return null when the position is past the end.
 */
package com.ellenor.allklips.common.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.util.CollectionUtils;

import java.util.List;

public abstract class EntryPagerAdapter<E extends TabInfo> extends FragmentPagerAdapter {
    /**
     * Starts at -1, so the first primary page always counts as a change.
     */
    private int selectedPosition = -1;
    private List<E> items;

    public EntryPagerAdapter(FragmentManager fm, List<E> tabs) {
        super(fm);
        items = tabs;
    }

    @Override
    public final Fragment getItem(int position) {
        return !CollectionUtils.isEmpty(items) && getCount() > position ? items.get(position).fragment : null;
    }

    @Override
    public final int getCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        String tabName = null;
        if (!CollectionUtils.isEmpty(items) && getCount() > position) {
            int tabTitleRes = items.get(position).tabTitleRes;
            // The title is read from the string resource through the application instance, not a
            // fragment context.
            tabName = AllKlipsApp.getInstance().getString(tabTitleRes);
        }
        return tabName;
    }

    public final E getEntry(int position) {
        return !CollectionUtils.isEmpty(items) && getCount() > position ? items.get(position) : null;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager reports the primary item repeatedly, and this guard sends one select_tab event
        // per real change. For example, moving from page 0 to page 1 logs once, however often page
        // 1 is reported again.
        if (selectedPosition != position) {
            selectedPosition = position;
            final E entry = getEntry(position);
            if (entry != null) {
                Analytics.getInstance().trackEvent(getAnalyticsName(), "select_tab", entry.tabName);
            }
        }
    }

    public abstract String getAnalyticsName();
}
