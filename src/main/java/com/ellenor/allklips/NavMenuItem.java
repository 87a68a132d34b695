/*
 * Holds the three resource ids a drawer row needs: its menu id, its icon drawable and its title
 * string.
 */
package com.ellenor.allklips;

/**
 * A row of the drawer's menu. Its menu id is also its row id in the list.
 */
final class NavMenuItem {
    final int menuId;
    final int iconRes;
    final int titleRes;

    NavMenuItem(int menuId, int iconRes, int titleRes) {
        this.menuId = menuId;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }
}
