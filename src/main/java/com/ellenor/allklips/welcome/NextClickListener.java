/*
 * Click listener that forwards any click on its view to the welcome fragment's next-step handler.
 */
package com.ellenor.allklips.welcome;

import android.view.View;

final class NextClickListener implements View.OnClickListener {

    private final WelcomeFragment fragment;

    NextClickListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.onNextClicked();
    }

}
