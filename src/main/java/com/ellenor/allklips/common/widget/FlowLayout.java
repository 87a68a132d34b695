/*
 * Arranges children in rows. onMeasure walks the visible children and adds each child's width,
 * margins included, to the current row. It opens a new row when the child would pass the padded
 * width, then sizes itself to the widest row and the summed row heights. onLayout repeats the same
 * walk with the final bounds to place each child. Both passes skip GONE children and obey
 * maxLines: measuring stops at the cap, and layout gives later children empty bounds.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a child does not fit. Children
 * past the maximum number of lines are not shown.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Row cap read by both passes; the default leaves the row count unbounded.
     */
    private int maxLines = Integer.MAX_VALUE;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLines(int maxLines) {
        // Only a changed value starts a new measure and layout pass.
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width nothing ever wraps, so all children share one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the whole spec with no width used, not against the
            // room left in the current row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first child opens row 1. A wrap needs a non-empty row, so a child wider than
            // maxWidth still sits alone on its own row. Example: maxWidth 300 and children 120,
            // 120, 120 give rows of 240 and 120, so usedWidth is 240.
            if (lines == 0 || lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                // Opening a row beyond the cap ends measuring; the remaining children are not
                // measured and add no height.
                if (lines == maxLines) {
                    break;
                }
                // Adds the height of the row just closed; for the first row this is 0.
                usedHeight += lineHeight;
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The loop never closes the last open row, so its height is added here.
        usedHeight += lineHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wrapping uses the bounds actually given, so rows match the measured ones only when this
        // width equals the measured width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lines = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same wrap rule as onMeasure, with x counted from the left padding instead of
            // lineWidth.
            if (lines == 0 || x > getPaddingLeft() && x + childWidth > maxRight) {
                // The first row starts at the top padding; each later row starts below the tallest
                // child of the row before it.
                if (lines > 0) {
                    y += lineHeight;
                }
                lines++;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            if (lines > maxLines) {
                // Past the last line: laid out empty so it does not show.
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Margins offset the child inside its slot, and the slot width counts them.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Both passes cast child params to MarginLayoutParams, so only those are accepted.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
