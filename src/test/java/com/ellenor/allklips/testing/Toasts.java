/*
 * Lets tests check the messages the app shows and clears those left over between tests. shown
 * resolves a string resource to text and polls until either Robolectric's ShadowToast has recorded
 * a Toast with that text or a TextView with it is found in a window on the shadow WindowManager.
 * SuperToasts appear in such a window. Between polls it moves the main looper's clock ahead, so
 * queued SuperToasts time out and the next one shows. TestApp calls reset after every test.
 */
package com.ellenor.allklips.testing;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * The messages the app shows: plain Toasts, and SuperToasts, which show one after another in a
 * window of their own.
 */
public final class Toasts {

    private Toasts() {
    }

    /** Drops the SuperToasts that earlier tests left queued, so the next one shows at once. */
    public static void reset() {
        // Both kinds are cancelled, because SuperToasts and SuperActivityToasts are queued apart.
        SuperToast.cancelAllSuperToasts();
        SuperActivityToast.cancelAllSuperActivityToasts();
    }

    /**
     * True once a message with the string resource's text has been shown (a Toast), or is on
     * screen (a SuperToast). Waits up to 30 seconds for the reply that leads to it, letting the
     * main looper's clock run for the SuperToasts queued before it.
     */
    public static boolean shown(int resId, Object... formatArgs) {
        Context context = RuntimeEnvironment.getApplication();
        String text = context.getString(resId, formatArgs);
        long deadline = System.currentTimeMillis() + 30000;
        // A Toast counts once it has ever been shown. A SuperToast counts only while its view is
        // still in a window.
        while (!ShadowToast.showedToast(text) && !onScreen(context, text)) {
            if (System.currentTimeMillis() > deadline) {
                // It returns false after 30 seconds, or on interrupt, instead of throwing, so
                // callers assert on the result.
                return false;
            }
            // idleFor moves the looper's clock 100 ms per pass, so a queued SuperToast's display
            // time runs out after enough passes.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    private static boolean onScreen(Context context, String text) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getViews lists the root views added through the WindowManager; each is searched for a
        // TextView showing the text.
        for (View view : ((ShadowWindowManagerImpl) Shadows.shadowOf(windowManager)).getViews()) {
            if (hasText(view, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares the text with the view's CharSequence as it stands, styled or
        // not, without converting it first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
