package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.text.method.TransformationMethod;

/**
 * Interface for hosting {@link TransformationMethod} object in {@link android.view.View View}.
 */
public interface TransformationHost {

    /**
     * Same signatures as in View and TextView, so a TextView subclass implements this as is.
     */
    Context getContext();

    void setTransformationMethod(TransformationMethod method);
}
