/*
 * Hosts at most one child and limits the child and itself to optional maximum pixel sizes. The
 * limits come from android:maxWidth and android:maxHeight in XML or from the setters, and each
 * setter requests a new layout when its value changes. onMeasure replaces the parent's spec with
 * an AT_MOST spec of the limit, measures the child inside the padding and then clamps its own
 * size. onLayout stretches the child over the whole padded area.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ellenor.allklips.R;

/**
 * Layout hosting single child along with applying constraints on child's width and height.
 */
public class LimiterView extends ViewGroup {
    /**
     * A negative value means no limit, and -1 is the default for both fields.
     */
    private int maxWidth = -1;
    private int maxHeight = -1;

    public LimiterView(Context context) {
        super(context);
    }

    public LimiterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimiterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A missing attribute keeps -1, so no limit applies.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LimiterView);
        setMaxWidth(attributes.getDimensionPixelSize(R.styleable.LimiterView_android_maxWidth, maxWidth));
        setMaxHeight(attributes.getDimensionPixelSize(R.styleable.LimiterView_android_maxHeight, maxHeight));
        attributes.recycle();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            LayoutParams params = child.getLayoutParams();

            // A limit replaces the parent's spec outright, whatever its mode: maxWidth 300 under a
            // parent's EXACTLY 500 gives AT_MOST 300.
            int effectiveWidthSpec = maxWidth >= 0
                    ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
                    : widthMeasureSpec;
            int effectiveHeightSpec = maxHeight >= 0
                    ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                    : heightMeasureSpec;

            int paddingX = getPaddingLeft() + getPaddingRight();
            int paddingY = getPaddingTop() + getPaddingBottom();
            child.measure(
                    getChildMeasureSpec(effectiveWidthSpec, paddingX, params.width),
                    getChildMeasureSpec(effectiveHeightSpec, paddingY, params.height));

            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Padding is added after the minimum check, so the total can pass the limit and is
            // clamped again below: with maxWidth 200, padding 20 and a suggested minimum of 250, w
            // is 270 and is then clamped to 200.
            w = Math.max(getSuggestedMinimumWidth(), w) + paddingX;
            h = Math.max(getSuggestedMinimumHeight(), h) + paddingY;

            if (maxWidth >= 0) {
                w = Math.min(w, maxWidth);
            }
            if (maxHeight >= 0) {
                h = Math.min(h, maxHeight);
            }
            setMeasuredDimension(w, h);
        } else {
            // setMeasuredDimension() must be called even without a child.
            setMeasuredDimension(0, 0);
        }
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            // The child gets the full padded area in this view's own coordinates, whatever size it
            // measured itself to.
            getChildAt(0).layout(getPaddingLeft(), getPaddingTop(),
                    r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    /**
     * Sets the maximum width constraint and re-layouts the view.
     *
     * @param maxWidth maximum width in pixels
     */
    public void setMaxWidth(int maxWidth) {
        // An equal value returns early, so setting the same limit again does not trigger a layout
        // pass.
        if (this.maxWidth != maxWidth) {
            this.maxWidth = maxWidth;
            requestLayout();
        }
    }

    /**
     * Sets the maximum height constraint and re-layouts the view.
     *
     * @param maxHeight maximum height in pixels
     */
    public void setMaxHeight(int maxHeight) {
        if (this.maxHeight != maxHeight) {
            this.maxHeight = maxHeight;
            requestLayout();
        }
    }

    /**
     * A second child is rejected because onMeasure and onLayout only handle child 0.
     */
    @Override public void addView(View child, int index, LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException(getClass().getSimpleName()
                    + " can host only one direct child");
        }
        super.addView(child, index, params);
    }
}
