/*
 * Draws one circle per ViewPager page and follows the pager by registering itself as its
 * page-change listener. setViewPager swaps the registration and requests layout, onMeasure sizes
 * the row from the page count and radius, onDraw centres the dots inside the padding, and each
 * pager event is forwarded to the optional outside listener after the selected index is updated.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ellenor.allklips.R;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot highlighted. Page
 * changes are passed on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the highlighted dot; set from the pager on attach and on each selection.
     */
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = getResources().getDimension(R.dimen.page_indicator_radius);
        selectedPaint.setColor(getResources().getColor(R.color.page_indicator_selected));
        normalPaint.setColor(getResources().getColor(R.color.page_indicator_normal));
    }

    public void setViewPager(ViewPager pager) {
        // Unregisters from the previous pager so two pagers never drive the same dot index.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getPageCount() {
        // No pager or no adapter yields zero dots, which measures as padding only and draws
        // nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Dots are one diameter apart.
        int width = (int) Math.ceil(count > 0 ? (count * 4 - 2) * radius : 0)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float contentWidth = (count * 4 - 2) * radius;
        // Centres the row in the space left after padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Centres are 4r apart: with left 10 and radius 4, the dots sit at 14, 30 and 46.
            float cx = left + radius + i * 4 * radius;
            canvas.drawCircle(cx, cy, radius, i == currentPage ? selectedPaint : normalPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection changes the dot; scrolling in between does not move the highlight.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
