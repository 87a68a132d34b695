/*
 * Listener that switches the welcome fragment into the follow-guide layout around an animation: at
 * start it sets the guide text and hides the title, subtitle and action panel, and at the end it
 * shows the topic panel.
 */
package com.ellenor.allklips.welcome;

import android.view.View;
import android.view.animation.Animation;

import com.ellenor.allklips.R;

final class FollowAnimationListener implements Animation.AnimationListener {

    final WelcomeFragment fragment;

    FollowAnimationListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        fragment.topicPanel.setVisibility(View.INVISIBLE);

        fragment.descText.setText(R.string.welcome_desc_follow_guide);
        fragment.titleView.setVisibility(View.GONE);
        fragment.subtitleView.setVisibility(View.GONE);
        fragment.actionPanel.setVisibility(View.GONE);
        fragment.topicPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // INVISIBLE kept the panel's space during the animation, so showing it here shifts nothing
        // around it.
        fragment.topicPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

}
