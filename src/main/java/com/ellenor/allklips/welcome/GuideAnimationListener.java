/*
 * Animation listener that puts the welcome fragment into the guide state: when the animation
 * starts it shows the follow-guide text, removes the title, subtitle and action panel from layout,
 * and keeps the topic panel invisible.
 */
package com.ellenor.allklips.welcome;

import android.view.View;
import android.view.animation.Animation;

import com.ellenor.allklips.R;

final class GuideAnimationListener implements Animation.AnimationListener {

    final WelcomeFragment fragment;

    GuideAnimationListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        fragment.descText.setText(R.string.welcome_desc_follow_guide);
        fragment.titleView.setVisibility(View.GONE);
        fragment.subtitleView.setVisibility(View.GONE);
        fragment.actionPanel.setVisibility(View.GONE);
        fragment.topicPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The topic panel appears only once the animation is done.
        fragment.topicPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

}
