/*
 * Global layout listener that waits for the next completed layout pass, then detaches itself from
 * the fragment's tab strip observer and has the strip rebuild its tabs from the current pager
 * data.
 */
package com.ellenor.allklips.klip;

import android.view.ViewTreeObserver;

import com.ellenor.allklips.common.util.ViewUtils;

final class KlipTabsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Read at every layout callback, so tabStrip must already exist when the listener is added.
     */
    final KlipTabsFragment fragment;

    KlipTabsLayoutListener(KlipTabsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The listener removes itself before acting, so it runs once per registration.
     */
    @Override
    public final void onGlobalLayout() {
        ViewUtils.removeLayoutListener(fragment.tabStrip.getViewTreeObserver(), this);
        fragment.tabStrip.notifyDataSetChanged();
    }
}
