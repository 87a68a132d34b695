/*
 * An image view that clips its image to a rounded rectangle, or to an oval when the radius is zero
 * or less. It strokes a border along the same outline and shows a tint while a clickable instance
 * is touched. The outline is kept in clipPath and is rebuilt from contentRect when the size or
 * radius changes; onDraw clips the image to it and then strokes it with borderPaint. Radius,
 * border width and border color come from XML attributes, with defaults of 0, 1 dp and the
 * stroke_image color. The color filter overrides keep a copy of the filter on older platforms so
 * the press tint can restore the previous filter.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.DimensionUtil;

/**
 * ImageView which can be clipped with round-rect shape,
 * draw border and add color filter on (finger) press.
 */
public class RoundedImageView extends DynamicHeightImageView {
    /**
     * Corner radius in the same pixel units as contentRect; zero or a negative value makes the
     * outline an oval.
     */
    private float radius = 0;
    private Paint borderPaint;
    /**
     * pressedFilter is applied on touch down, and savedFilter holds the filter that was active
     * before it until the touch ends.
     */
    private ColorFilter pressedFilter, savedFilter;
    private Path clipPath = new Path();

    /**
     * Copy of the last filter set; getColorFilter reads it only below Jelly Bean.
     */
    private ColorFilter compatColorFilter;
    /**
     * Inset by half the border width, because a stroke is centred on its path, so the border stays
     * inside the view.
     */
    private RectF contentRect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.stroke_image));
        // Default border width of 1 dp; the borderWidth attribute below can replace it.
        borderPaint.setStrokeWidth(DimensionUtil.dpToPx(1f, AllKlipsApp.getInstance()));

        TypedArray appearance = context.obtainStyledAttributes(
                attrs, R.styleable.RoundedImageView);
        // Read with getFloat, not as a dimension, so no unit conversion is applied to the radius.
        setRadius(appearance.getFloat(R.styleable.RoundedImageView_radius, radius));
        setBorderWidth(appearance.getDimension(R.styleable.RoundedImageView_borderWidth, getBorderWidth()));
        setBorderColor(appearance.getColor(R.styleable.RoundedImageView_borderColor, getBorderColor()));
        appearance.recycle();

        // Each instance starts with the default_pressed tint, and SRC_ATOP paints it only where
        // the image has drawn pixels.
        setTintOnPress(getResources().getColor(R.color.default_pressed));

        // Canvas.clipPath is not supported with hardware acceleration before API 18, so from
        // Honeycomb up to that level this view is drawn in a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Calculate actual content area in the view.
        float halfWidth = getBorderWidth() / 2;
        // Example: a 100 x 80 view with a 2 px border gives halfWidth 1 and contentRect (1, 1, 99,
        // 79); the "width" and "height" values are really the right and bottom edges.
        float contentWidth = w - halfWidth, contentHeight = h - halfWidth,
                contentLeft = 0 + halfWidth, contentTop = 0 + halfWidth;
        contentRect.set(contentLeft, contentTop, contentWidth, contentHeight);
        updateClipPath();
    }

    private void updateClipPath() {
        clipPath.reset();
        // Builds from whatever contentRect holds, so a radius set before the first onSizeChanged
        // uses the zero rect until onSizeChanged builds the path again.
        if (radius > 0) {
            clipPath.addRoundRect(contentRect, radius, radius, Path.Direction.CW);
        } else {
            clipPath.addOval(contentRect, Path.Direction.CW);
        }
        clipPath.close();
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float value) {
        // An unchanged value returns early, which skips the path rebuild and the redraw; the
        // border setters follow the same pattern.
        if (getRadius() != value) {
            radius = value;
            updateClipPath();
            invalidate();
        }
    }

    public int getBorderColor() {
        return borderPaint.getColor();
    }

    public void setBorderColor(int color) {
        if (getBorderColor() != color) {
            borderPaint.setColor(color);
            invalidate();
        }
    }

    public float getBorderWidth() {
        return borderPaint.getStrokeWidth();
    }

    public void setBorderWidth(float value) {
        if (getBorderWidth() != value) {
            borderPaint.setStrokeWidth(value);
            invalidate();
        }
    }

    @Override public void onDraw(Canvas canvas) {
        // Clip the image to the path, then draw the border without the clip.
        int save = canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);

        // Drawn after the restore so the outer half of the stroke, which lies outside the clip
        // path, is not clipped away.
        canvas.drawPath(clipPath, borderPaint);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Remembers the current filter so the release can put it back; only clickable
                    // views get the tint.
                    savedFilter = getColorFilter();
                    setColorFilter(pressedFilter);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Puts back the filter from before the press, which may be null, and clears
                    // the slot for the next touch.
                    setColorFilter(savedFilter);
                    savedFilter = null;
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // ImageView.getColorFilter exists only from Jelly Bean, so below it the filter is also
            // copied here for getColorFilter to return.
            compatColorFilter = cf;
        }
    }

    @Override public ColorFilter getColorFilter() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                 ? compatColorFilter : super.getColorFilter();
    }

    /**
     * Sets a color tint applied while this clickable view is touched,
     * restoring the previous color filter when the touch ends.
     *
     * @param color tint color
     * @see #setTintOnPress(android.graphics.ColorFilter)
     */
    public void setTintOnPress(int color) {
        // Wraps the color in a new filter that replaces any earlier press filter.
        setTintOnPress(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Sets specified color filter to current (or initial) color filter
     * when image view's pressed state changes to true, and back to current
     * color filter when the state changes to false.
     *
     * @param filter color filter you want
     */
    public void setTintOnPress(ColorFilter filter) {
        // Takes effect from the next touch down; a null filter removes any image filter while the
        // view is pressed.
        pressedFilter = filter;
    }
}
