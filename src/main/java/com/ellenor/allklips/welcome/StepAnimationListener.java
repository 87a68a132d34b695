/*
 * Animation listener for moving between welcome steps: it hides the topic panel and refreshes the
 * step when the animation starts, then removes the panel from layout and refreshes the step again
 * when it ends.
 */
package com.ellenor.allklips.welcome;

import android.view.View;
import android.view.animation.Animation;

final class StepAnimationListener implements Animation.AnimationListener {

    final WelcomeFragment fragment;

    StepAnimationListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        fragment.topicPanel.setVisibility(View.INVISIBLE);
        this.fragment.updateStep();
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.topicPanel.setVisibility(View.GONE);
        this.fragment.updateStep();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

}
