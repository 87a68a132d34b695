/*
 * Animation listener that removes the welcome fragment's topic panel from layout as soon as an
 * animation starts; end and repeat do nothing.
 */
package com.ellenor.allklips.welcome;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener {

    final WelcomeFragment fragment;

    HideAnimationListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // GONE, unlike INVISIBLE, also frees the panel's layout space for the rest of the
        // animation.
        fragment.topicPanel.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

}
