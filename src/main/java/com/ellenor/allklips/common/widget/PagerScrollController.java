/*
 * Follows one finger per list. ACTION_DOWN records the start height, and each move reports to
 * onListScrolled the whole-pixel change since the last report. A lifted or cancelled touch calls
 * onListScrollEnded only when a move was reported. Subclasses supply reset and the two callbacks;
 * enable and disable gate all of it.
 */
package com.ellenor.allklips.common.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that the pager pages set on their lists. While enabled it reports how far the
 * finger drags each list, without taking the touches from it.
 */
public abstract class PagerScrollController implements View.OnTouchListener {
    /**
     * While false, list touches are not reported.
     */
    public boolean enabled = true;
    private float lastY;
    private boolean dragging;

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * Brings back whatever the drags have hidden.
     */
    public abstract void reset();

    /**
     * A list was dragged by dy pixels; positive when the finger moves up.
     */
    protected abstract void onListScrolled(int dy);

    /**
     * The finger left a list after dragging it.
     */
    protected abstract void onListScrollEnded();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (enabled) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The cast drops fractions, and lastY moves only on a non-zero dy, so small
                    // moves add up: from 100, y 99.6 gives 0 and keeps 100, then y 99.0 gives 1.
                    int dy = (int) (lastY - event.getY());
                    if (dy != 0) {
                        lastY = event.getY();
                        dragging = true;
                        onListScrolled(dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A tap with no reported move ends without a callback.
                    if (dragging) {
                        dragging = false;
                        onListScrollEnded();
                    }
                    break;
            }
        }
        // The list still handles every touch itself.
        return false;
    }
}
