/*
 * A ScrollView that keeps focus out of its content: it reports descendant focus requests as
 * handled without giving focus to any child, and it lists no focusable views.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

public class NonFocusingScrollView extends ScrollView {
    public NonFocusingScrollView(Context context) {
        super(context);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Report focus as handled without giving it to any descendant.
        return true;
    }

    @Override public ArrayList<View> getFocusables(int direction) {
        // Expose no focusable views.
        return new ArrayList<View>();
    }
}
