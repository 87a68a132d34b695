/*
 * Plays a timed intro before the sign-up form. showStep fades in the view for a step and sets
 * stepAnimating. onAnimationEnd clears the flag and, while intro texts remain, posts
 * IntroStepRunnable after 1.5 seconds. showNextStep advances by one step. The static flag is read
 * through consumeTouch.
 */
package com.ellenor.allklips.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.auth.SignupFragment;
import com.ellenor.allklips.common.util.ViewUtils;

/**
 * The first welcome step: the intro texts fade in one after another, then the sign-up form (with
 * Facebook, Twitter and the way to sign in) appears. Touches are swallowed while a step fades in.
 */
public class WelcomeIntroFragment extends SignupFragment implements WelcomeActivity.WelcomeStepCallbacks,
        Animation.AnimationListener {

    private static final int[] INTRO_TEXTS = {
            R.string.welcome_intro_1, R.string.welcome_intro_2, R.string.welcome_intro_3 };
    /** How long an intro text stays before the next step. */
    private static final long STEP_DELAY_MILLIS = 1500L;

    /** True while a step fades in. */
    private static boolean stepAnimating;

    private TextView introText;
    private View signupPanel;
    /** Index of the shown step; INTRO_TEXTS.length is the sign-up form. */
    private int step;

    public static WelcomeIntroFragment newInstance() {
        return new WelcomeIntroFragment();
    }

    static void showNextStep(WelcomeIntroFragment fragment) {
        // A delayed post can arrive after the view is destroyed; in that case nothing happens.
        if (fragment.getView() != null) {
            fragment.showStep(fragment.step + 1);
        }
    }

    static boolean consumeTouch() {
        return stepAnimating;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frg_welcome_intro;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        introText = ViewUtils.findViewById2(view, R.id.txt_intro);
        signupPanel = ViewUtils.findViewById2(view, R.id.pnl_signup);
        ViewUtils.findViewById2(view, R.id.view_touch_guard).setOnTouchListener(IntroTouchListener.getInstance());
        setupInputs();

        // After recreation the form is shown at once.
        showStep(savedInstanceState == null ? 0 : INTRO_TEXTS.length);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseInputs();
        // Cleared here as well, because the static flag would otherwise stay true if the view goes
        // away before its animation ends.
        stepAnimating = false;
    }

    private void showStep(int step) {
        this.step = step;
        View shown;
        // Example: steps 0 to 2 show the three intro texts; step 3 hides the text and shows the
        // form.
        if (step < INTRO_TEXTS.length) {
            introText.setText(INTRO_TEXTS[step]);
            shown = introText;
        } else {
            introText.setVisibility(View.GONE);
            signupPanel.setVisibility(View.VISIBLE);
            shown = signupPanel;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        animation.setAnimationListener(this);
        // Set before the animation starts, so touches are held from its first frame.
        stepAnimating = true;
        shown.startAnimation(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        stepAnimating = false;
        View view = getView();
        // After the form (step 3) has faded in, no further step is posted, and the sequence ends
        // there.
        if (view != null && step < INTRO_TEXTS.length) {
            view.postDelayed(IntroStepRunnable.create(this), STEP_DELAY_MILLIS);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public boolean isShowHomeAsUp() {
        return false;
    }

    @Override
    public boolean handleBack() {
        // Back is not handled here and is left to the host.
        return false;
    }
}
