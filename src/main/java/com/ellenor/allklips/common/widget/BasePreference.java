/*
 * Extends Preference with constructors that only forward to the framework ones and overrides
 * nothing, so subclasses get the plain framework behavior under a common superclass.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Base class for preferences.
 */
public class BasePreference extends Preference {
    public BasePreference(Context context) {
        super(context);
    }

    public BasePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
