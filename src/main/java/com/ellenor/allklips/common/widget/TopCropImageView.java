/*
 * An image view that scales its drawable through the image matrix to fill the content width and
 * limits its own height to getMaxHeight, cutting off the bottom of taller images. onMeasure
 * computes the scale, sets the matrix and records in cropped whether the height limit applied.
 * onSizeChanged then builds a vertical gradient over the bottom gradientHeight pixels, and onDraw
 * paints it over the image only when cropped is true. A copy of the maximum height is kept for
 * platforms before Jelly Bean, which lack ImageView.getMaxHeight.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.DimensionUtil;

/**
 * ImageView with {@link android.widget.ImageView.ScaleType MATRIX}
 * which scales the image to the view's width and crops its bottom
 * when it exceeds max height.
 * A gradient is drawn on bottom edge of the view when its image is cropped.
 */
public class TopCropImageView extends ClickableImageView {
    /**
     * compatMaxHeight mirrors setMaxHeight and is read only below Jelly Bean; until setMaxHeight
     * is called it is 0.
     */
    private int gradientColor, compatMaxHeight;
    private int gradientHeight;
    private Paint gradientPaint;
    private RectF gradientRect;
    /**
     * Set in onMeasure and read by onSizeChanged and onDraw, so the measure pass decides whether a
     * gradient is built and drawn.
     */
    private boolean cropped = false;

    public TopCropImageView(Context context) {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ImageView.ScaleType.MATRIX);
        gradientPaint = new Paint();
        gradientRect = new RectF();
        gradientHeight = (int) DimensionUtil.dpToPx(50f, AllKlipsApp.getInstance());
        gradientColor = getResources().getColor(R.color.black_half_transparent);
    }

    @Override public int getMaxHeight() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? super.getMaxHeight() : compatMaxHeight;
    }

    @Override public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        compatMaxHeight = maxHeight;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (cropped) {
            // The gradient ends at the bottom padding edge and spans gradientHeight above it: with
            // h 400, no padding and gradientHeight 150 px, top is 250 and bottom is 400.
            int left = getPaddingLeft(), bottom = h - getPaddingBottom(), top = bottom - gradientHeight;
            // Runs from color 0, fully transparent, at the top to the half-transparent black at
            // the bottom; CLAMP keeps the end colors outside that range.
            gradientPaint.setShader(new LinearGradient(left, top, left, bottom,
                    0, gradientColor, Shader.TileMode.CLAMP));
            gradientRect.set(left, top, w - getPaddingRight(), bottom);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        Drawable d = getDrawable();
        if (d != null) {
            Matrix matrix = getImageMatrix();
            // Scale uses the width in the spec, so the first measure already has it.
            int availableWidth = width - getPaddingLeft() - getPaddingRight();
            int originalWidth  = d.getIntrinsicWidth();
            int originalHeight = d.getIntrinsicHeight();
            // Example: a 1000 x 1500 image in a content width of 500 gives scale 0.5 and a scaled
            // height of 750.
            float scale = availableWidth / (float) originalWidth;
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);

            // The cast truncates, and padding is never added to the height, while the width is
            // always the spec's size.
            int scaledHeight = (int) (originalHeight * scale);
            // With a maximum height of 600, the 750 from the example is too tall, so the view is
            // 600 high, cropped is true and the bottom 150 px of the scaled image fall outside the
            // view.
            if (scaledHeight > getMaxHeight()) {
                setMeasuredDimension(width, getMaxHeight());
                cropped = true;
            } else {
                setMeasuredDimension(width, scaledHeight);
                cropped = false;
            }
        } else {
            // No drawable gives zero height and no gradient.
            setMeasuredDimension(width, 0);
            cropped = false;
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropped) {
            // gradientRect is the one from the last onSizeChanged that ran while cropped was true.
            canvas.drawRect(gradientRect, gradientPaint);
        }
    }
}
