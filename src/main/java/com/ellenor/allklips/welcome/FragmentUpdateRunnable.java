/*
 * Runnable that makes the welcome fragment refresh its current step when run; the private
 * constructor and static factory mean callers only ever hold a plain Runnable.
 */
package com.ellenor.allklips.welcome;

final class FragmentUpdateRunnable implements Runnable {

    private final WelcomeFragment fragment;

    /**
     * Construct a new {@link FragmentUpdateRunnable} for the specified fragment.
     */
    private FragmentUpdateRunnable(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(WelcomeFragment fragment) {
        return new FragmentUpdateRunnable(fragment);
    }

    @Override
    public final void run() {
        fragment.updateStep();
    }
}
