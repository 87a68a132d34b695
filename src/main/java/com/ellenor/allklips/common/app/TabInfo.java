/*
 * Immutable tab entry. tabName is the label sent with select_tab analytics, tabTitleRes is the
 * page title's string resource, and fragment is the page itself.
 */
package com.ellenor.allklips.common.app;

import android.support.v4.app.Fragment;

public class TabInfo {
    public final String tabName;
    public final int tabTitleRes;
    public final Fragment fragment;

    public TabInfo(String tabName, int tabTitleRes, Fragment fragment) {
        this.tabName = tabName;
        this.tabTitleRes = tabTitleRes;
        this.fragment = fragment;
    }
}
