/*
 * Runnable that advances the intro fragment to its next step through a static method on that
 * fragment; the static factory is the only way to build it and returns it typed as a plain
 * Runnable.
 */
package com.ellenor.allklips.welcome;

final class IntroStepRunnable implements Runnable {

    private final WelcomeIntroFragment fragment;

    /**
     * Construct a new {@link IntroStepRunnable} for the specified fragment.
     */
    private IntroStepRunnable(WelcomeIntroFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(WelcomeIntroFragment fragment) {
        return new IntroStepRunnable(fragment);
    }

    @Override
    public final void run() {
        WelcomeIntroFragment.showNextStep(fragment);
    }
}
