/*
 * Shows text in uppercase, using the casing rules of the locale read from the context's
 * configuration when the object is built; focus changes have no effect.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * {@link TransformationMethod} that converts a sequence of characters
 * to uppercase.
 */
public final class AllCapsTransformationMethod implements TransformationMethod {
    /**
     * Set only in the constructor, so a later change to the configuration locale does not alter
     * the casing.
     */
    private Locale locale;

    public AllCapsTransformationMethod(Context context) {
        locale = context.getResources().getConfiguration().locale;
    }

    @Override public final CharSequence getTransformation(CharSequence source, View view) {
        // A null source gives null rather than an exception, and a non-null one becomes a new
        // uppercase String, so "abc" becomes "ABC".
        return source != null ? source.toString().toUpperCase(locale) : null;
    }

    @Override public final void onFocusChanged(
            View view, CharSequence source, boolean focused, int direction,
            Rect previouslyFocusedRect) {
    }
}
