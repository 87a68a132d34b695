package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line {@link TextView} which can resize its text
 * horizontally to fit this view.
 */
public class SingleFitTextView extends TextView {
    public SingleFitTextView(Context context) {
        super(context);
        setSingleLine();
    }

    public SingleFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }

    public SingleFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fitText(getText().toString(), getMeasuredWidth());
    }

    /**
     * The scale is only ever lowered here, so shorter text set later keeps the last ratio.
     */
    private void fitText(String text, int viewWidth) {
        // Width 0, as before the first layout, is skipped.
        if (viewWidth > 0) {
            int width = viewWidth - getPaddingLeft() - getPaddingRight();
            TextPaint paint = getPaint();
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            int textWidth = bounds.width();
            if (textWidth > width) {
                // The bounds are measured at the current scale, so the ratio scales it further.
                // Example: content width 180 and text 240 wide at scale 1 give a scale of 0.75.
                float ratio = width / ((float) textWidth);
                setTextScaleX(getTextScaleX() * ratio);
            }
        }
    }

    @Override protected void onTextChanged(CharSequence text, int start, int lengthBefore,
                                           int lengthAfter) {
        fitText(text.toString(), getWidth());
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            fitText(getText().toString(), w);
        }
    }
}
