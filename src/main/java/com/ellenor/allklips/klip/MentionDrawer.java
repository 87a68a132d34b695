/*
 * Renders a short text as a bitmap drawable chip, used for mentions in comments and in the mention
 * input. The Builder copies text size, typeface and color from a TextView; withDefaultColor
 * replaces the color and withTheme adds the bg_mention background. renderText sizes a bitmap from
 * the text metrics plus the background's padding, draws the background then the text, and returns
 * a drawable with its bounds set.
 */
package com.ellenor.allklips.klip;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.TextView;

import com.ellenor.allklips.R;

/**
 * Render text to drawable object
 */
public final class MentionDrawer
{
    private Paint paint;
    private Resources resources;
    private Drawable background;
    /**
     * Reused on every renderText call instead of allocating a new Rect each time.
     */
    private Rect padding = new Rect();



    private MentionDrawer(Paint paint, Resources resources, Drawable background)
    {
        this.paint = paint;
        this.resources = resources;
        this.background = background;
    }

    public Drawable renderText(CharSequence text)
    {
        int length = text.length();
        float measuredWidth = paint.measureText(text, 0, length);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this is the full line height; with ascent -20 and descent 5 it
        // gives 25.
        float measuredHeight = -metrics.ascent + metrics.descent;

        // Adjust size according to padding size
        float x = 0;
        // Placing the baseline at -ascent puts the top of the tallest glyphs at the bitmap's top
        // edge.
        float y = -metrics.ascent;
        // Adding 0.5 before truncating rounds the width, so 40.6 becomes 41.
        int width = (int)(measuredWidth + 0.5f);
        int height = (int)measuredHeight;

        Rect padding = this.padding;

        if(this.background != null)
        {
            background.getPadding(padding);

            // With padding 8 left and right and 4 top and bottom, 41 by 25 text becomes a 57 by 33
            // bitmap, with the text drawn at x 8 and baseline y 24.
            width += padding.left + padding.right;
            height += padding.top + padding.bottom;

            x = padding.left;
            y = padding.top - metrics.ascent;
        }
        else
        {
            padding.setEmpty();
        }

        // Draw text to bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if(this.background != null)
        {
            // The background is stretched over the whole bitmap, so its padding area surrounds the
            // text.
            this.background.setBounds(0, 0, width, height);
            this.background.draw(canvas);
        }

        canvas.drawText(text, 0, length, x, y, paint);

        // Convert bitmap to drawable
        BitmapDrawable drawable = new BitmapDrawable(this.resources, bitmap);
        // ImageSpan sizes itself from the drawable's bounds, so the bounds must match the bitmap.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

        return drawable;
    }



    public static final class Builder
    {
        private Paint paint;
        private Resources resources;
        private Drawable background;



        private Builder(Paint paint, Resources resources)
        {
            this.paint = paint;
            this.resources = resources;
        }



        public static Builder fromTextView(TextView view)
        {
            Paint paint = new Paint();
            // The chip text is 90 percent of the view's size; 40px text becomes 36px.
            paint.setTextSize(view.getTextSize() * 0.9f);
            paint.setTypeface(view.getTypeface());
            paint.setColor(view.getCurrentTextColor());
            paint.setAntiAlias(true);

            return new Builder(paint, view.getResources());
        }

        public final Builder withDefaultColor()
        {
            // Replaces the color copied from the view in fromTextView.
            int color = this.resources.getColor(R.color.default_txt);
            this.paint.setColor(color);

            return this;
        }

        public final Builder withTheme(Resources.Theme theme)
        {
            // The theme resolves any theme attributes the background drawable refers to.
            this.background = ResourcesCompat.getDrawable(this.resources, R.drawable.bg_mention, theme);

            return this;
        }

        public final MentionDrawer build()
        {
            return new MentionDrawer(this.paint, this.resources, this.background);
        }
    }
}
