/*
 * Linear layout that shows or hides one content child by animating its height when a separate
 * handle child is clicked. The two children are named by required handle and content attributes;
 * the constructor checks that they are present and onFinishInflate looks them up and installs the
 * click listener. Each measure pass records the content's natural height and hides the handle when
 * that height is below the collapsed height. A click notifies the listener, starts an animation
 * that sets the content's layout height on every frame, and flips the expanded flag. When the
 * animation ends, it makes the content visible or gone to match that flag.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.ellenor.allklips.R;

/**
 * Panel whose content is expanded and collapsed by clicking its handle.
 */
public class ExpandablePanel extends LinearLayout {

    /**
     * Starts true, so the first click collapses. It flips as soon as the animation starts, so the
     * end callback sees the new state.
     */
    private boolean expanded = true;

    private View handleView;

    private View contentView;

    /**
     * Natural content height from the last measure pass; 0 until the panel is first measured.
     */
    private int contentHeight = 0;

    private int collapsedHeight = 0;

    /**
     * Only the ids are read in the constructor, because children are added during inflation after
     * it runs. onFinishInflate resolves them to views.
     */
    private final int handleId;

    private final int contentId;

    /**
     * The constructor replaces this with the attribute value, or 500 ms when the attribute is
     * absent.
     */
    private int animationDuration = 0;

    /**
     * Starts as a no-op so the click handler can call it without checking.
     */
    private OnExpandListener expandListener = new NoOpExpandListener();

    public ExpandablePanel(Context context) {
        this(context, null);
    }

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0);

        /** Height the content collapses to */
        collapsedHeight = (int) a.getDimension(R.styleable.ExpandablePanel_collapsedHeight, 0f);

        /** The duration to use for animations, in milliseconds */
        animationDuration = a.getInteger(R.styleable.ExpandablePanel_animationDuration, 500);

        // getResourceId returns the 0 default when the attribute is absent, which is the case
        // rejected here.
        handleId = a.getResourceId(R.styleable.ExpandablePanel_handle, 0);
        if (handleId == 0) {
            throw new IllegalArgumentException(
                "The handle attribute is required and must refer to a valid child.");
        }

        contentId = a.getResourceId(R.styleable.ExpandablePanel_content, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException(
                "The content attribute is required and must refer to a valid child.");
        }

        a.recycle();
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.expandListener = listener;
    }

    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        handleView = findViewById(handleId);
        if (handleView == null) {
            throw new IllegalArgumentException(
                "The handle attribute is must refer to an existing child.");
        }

        contentView = findViewById(contentId);
        if (contentView == null) {
            throw new IllegalArgumentException(
                "The content attribute must refer to an existing child.");
        }

        handleView.setOnClickListener(new ToggleClickListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED height places no limit on the content, so it reports the full height it
        // wants.
        contentView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        contentHeight = contentView.getMeasuredHeight();

        Log.v("cHeight", ""+contentHeight);
        Log.v("cCollapseHeight", ""+collapsedHeight);
        // Example: content of 80 px with a collapsedHeight of 120 hides the handle; at 120 or more
        // the handle shows.
        if(contentHeight<collapsedHeight) {
            handleView.setVisibility(GONE);
        } else {
            handleView.setVisibility(VISIBLE);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private final class ToggleClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            final Animation a;
            if (expanded) {
                // Collapsing runs from the natural height down to collapsedHeight. Expanding runs
                // the other way and first makes the content visible, since a finished collapse
                // leaves it gone.
                a = new ExpandAnimation(contentHeight, collapsedHeight);
                expandListener.onCollapse(handleView);
            } else {
                a = new ExpandAnimation(collapsedHeight, contentHeight);
                expandListener.onExpand(handleView);
                contentView.setVisibility(View.VISIBLE);
            }

            a.setDuration(animationDuration);
            contentView.startAnimation(a);
            expanded = !expanded;
        }
    }

    private final class ExpandAnimation extends Animation implements Animation.AnimationListener {
        private final int startHeight;
        private final int heightDelta;

        public ExpandAnimation(int startHeight, int endHeight) {
            this.startHeight = startHeight;
            this.heightDelta = endHeight - startHeight;
            super.setAnimationListener(this);
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
           final ViewGroup.LayoutParams lp = contentView.getLayoutParams();
           // Example: start 300 and end 100 give a delta of -200, so at interpolated time 0.5 the
           // height is 200.
           lp.height = (int) (startHeight + heightDelta * interpolatedTime);
           contentView.setLayoutParams(lp);
        }

        @Override
        public final boolean willChangeBounds() {
            return true;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // After a collapse the content is hidden completely, even when collapsedHeight is
            // above 0.
            if (!expanded) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {}

        @Override
        public final void onAnimationStart(Animation animation) {}
    }

    public interface OnExpandListener {
    	public void onExpand(View handle);
    	public void onCollapse(View handle);
    }

    private final class NoOpExpandListener implements OnExpandListener {
        @Override public final void onExpand(View v) {}
        @Override public final void onCollapse(View v) {}
    }
}
