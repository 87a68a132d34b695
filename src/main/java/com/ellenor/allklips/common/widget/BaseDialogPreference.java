/*
 * Extends DialogPreference with constructors that only forward to the framework ones, giving
 * PickDatePreference and any other dialog preference a common superclass.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Base class for dialog preference.
 */
public class BaseDialogPreference extends DialogPreference {
    public BaseDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
