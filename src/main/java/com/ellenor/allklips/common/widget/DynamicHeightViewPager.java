/*
 * View pager whose height fits its current page. After a normal measure pass it finds the child
 * whose Integer tag equals the current item, measures that child with unbounded height, and
 * measures itself again at exactly that height. If no child matches, the height is 0.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class DynamicHeightViewPager extends ViewPager {

    public DynamicHeightViewPager(Context context) {
        super(context);
    }

    public DynamicHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ViewPager makes its pages as it measures, so the current page exists only after this.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = 0;
        int currentPage = this.getCurrentItem();
        int tagPage = 0;

        for(int idx = 0; idx < this.getChildCount(); idx++) {
            View child = this.getChildAt(idx);
            Object tag = child.getTag();
            // A child without an Integer tag reuses the last tag seen, starting from 0, so an
            // untagged first child counts as page 0.
            if(tag != null && tag instanceof Integer) {
                tagPage = ((Integer)tag);
            }

            if(currentPage == tagPage) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
                break;
            }
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
