/*
 * One shared, stateless touch listener for the intro screen that leaves every touch decision to a
 * static method on the intro fragment.
 */
package com.ellenor.allklips.welcome;

import android.view.MotionEvent;
import android.view.View;

final class IntroTouchListener implements View.OnTouchListener {

	private static final IntroTouchListener instance = new IntroTouchListener();

	private IntroTouchListener() {
	}

	public static View.OnTouchListener getInstance() {
		return instance;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch.
		return WelcomeIntroFragment.consumeTouch();
	}

}
