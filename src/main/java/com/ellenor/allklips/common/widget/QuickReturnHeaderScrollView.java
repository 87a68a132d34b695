package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * FrameLayout which can scroll its content header or whole content.
 * First child is header and second one is main content. You can drag
 * to scroll content header or whole content depending on header visibility.
 */
public class QuickReturnHeaderScrollView extends FrameLayout {
    private OnHeaderScrollListener scrollListener;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    /**
     * Set only when the height spec is bounded. Scrolling stays within 0 to headerHeight.
     */
    private int headerHeight;
    /**
     * Set by a child's disallow request and cleared on each ACTION_DOWN.
     */
    private boolean interceptDisallowed;
    private boolean dragging;
    /**
     * scrollOffset is the scroll position the drag aims for. downY drives the slop check and lastY
     * each move's delta.
     */
    private float scrollOffset, downY, lastY;

    public QuickReturnHeaderScrollView(Context context) {
        super(context);
        init(context);
    }

    public QuickReturnHeaderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuickReturnHeaderScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Always throws. Callers invoke it only once two children exist.
     */
    private void rejectExtraChild() {
        throw new IllegalStateException(getClass().getSimpleName()
                + " can host only two direct children");
    }

    @Override public void addView(View child) {
        // Index 0 is the header and index 1 the content. onMeasure and onLayout read both.
        if (getChildCount() >= 2) {
            rejectExtraChild();
        }
        super.addView(child);
    }

    @Override public void addView(View child, int index) {
        if (getChildCount() >= 2) {
            rejectExtraChild();
        }
        super.addView(child, index);
    }

    @Override public void addView(View child, ViewGroup.LayoutParams params) {
        if (getChildCount() >= 2) {
            rejectExtraChild();
        }
        super.addView(child, params);
    }

    @Override public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() >= 2) {
            rejectExtraChild();
        }
        super.addView(child, index, params);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a bounded height the view grows by the header, so content keeps the full parent
        // height once the header is scrolled off. Example: parent 800, header 120 gives 920.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            View header = getChildAt(0);
            int headerHeight = header.getMeasuredHeight();
            int w = getMeasuredWidth(), h = getMeasuredHeight();
            this.headerHeight = headerHeight;
            setMeasuredDimension(w, headerHeight + h);
        }
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View header = getChildAt(0);
        // Children are placed in this view's own coordinates. t becomes the header's bottom edge,
        // where the content starts. The content then runs to the measured height.
        header.layout(0, 0, r - l, t = header.getMeasuredHeight());
        View main = getChildAt(1);
        main.layout(0, t, r - l, getMeasuredHeight());
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Stored so later moves pass to children untouched until the next ACTION_DOWN.
        interceptDisallowed = disallowIntercept;
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * While dragging, scrolls this view within 0 to headerHeight. Movement past a limit goes to
     * children in a copy shifted by the part used here. Moves used here never reach children.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        boolean consumed = false;
        MotionEvent e = event;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downY = lastY = event.getY();
                // The drag starts from the current scroll and accumulates each move's delta.
                scrollOffset = getScrollY();
                dragging = false;
                interceptDisallowed = false;
                trackVelocity(event);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (interceptDisallowed) {
                    // A child disallowed intercepting, so the event passes through unchanged.
                    break;
                }
                // Track velocity whether view is dragging its content area.
                trackVelocity(event);
                float y = event.getY();
                if (!dragging) {
                    // Once past touch slop, dragging stays true until the next ACTION_DOWN.
                    dragging = Math.abs((int) (downY - y)) > touchSlop;
                }
                // Positive dy is a finger moving up, which scrolls the header off. Negative dy
                // brings it back.
                float dy = lastY - y;
                int scrollY = getScrollY();
                // Acts only while the scroll can still move that way: toward 0 going up, toward
                // headerHeight going down.
                if (dy < 0 && scrollY > 0 || dy > 0 && scrollY < headerHeight) {
                    int offset = (int) (scrollOffset + dy);
                    if (dy < 0) {
                        // Example: scrollOffset 30, dy -50 gives offset -20, so dy becomes -30 and
                        // the scroll stops at 0.
                        if (offset < 0) {
                            // Reached the top limit.
                            dy = -scrollOffset;
                            offset = 0;
                            scrollOffset = 0;

                            if (dragging) {
                                // Pass the movement beyond the limit on to the children.
                                e = MotionEvent.obtain(event);
                                e.offsetLocation(0, -dy);
                            }
                        } else {
                            // Fires only on a move that leaves the fully hidden-header position.
                            if (dragging && scrollY == headerHeight && offset < headerHeight &&
                                    scrollListener != null) {
                                scrollListener.onScrollUp(offset, headerHeight);
                            }
                            scrollOffset += dy;
                            // Before slop is passed, in-range moves still reach children
                            // unchanged.
                            consumed = dragging;
                        }

                        if (dragging) {
                            scrollTo(getScrollX(), offset);
                        }
                    } else if (dy > 0) {
                        boolean reachedLimit = false;
                        // scroll down
                        if (offset > headerHeight) {
                            // Example: headerHeight 120, scrollOffset 100, dy 50 gives offset 150,
                            // so dy becomes 20 and the scroll stops at 120.
                            dy = headerHeight - scrollOffset;
                            offset = headerHeight;
                            scrollOffset = offset;

                            if (dragging) {
                                e = MotionEvent.obtain(event);
                                e.offsetLocation(0, -dy);
                                reachedLimit = true;
                            }
                        } else {
                            scrollOffset += dy;
                            consumed = dragging;
                        }

                        if (dragging) {
                            scrollTo(getScrollX(), offset);

                            // Fires only when a drag hits the lower limit.
                            if (reachedLimit && scrollListener != null) {
                                scrollListener.onScrollDown(offset, headerHeight);
                            }
                        }
                    }
                }
                lastY = y;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragging) {
                    trackVelocity(event);
                    float velocityY;
                    if (velocityTracker != null) {
                        // 1000 gives pixels per second, the unit of minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        velocityY = velocityTracker.getYVelocity();
                    } else {
                        velocityY = 0;
                    }
                    // A slow release reaches children as ACTION_CANCEL, so a drag doesn't end as a
                    // click. A fast release reaches them unchanged.
                    if (Math.abs(velocityY) < minFlingVelocity) {
                        e = MotionEvent.obtain(event);
                        e.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                // The tracker is released at every gesture end and obtained again on the next
                // event.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (dragging && scrollListener != null) {
                    scrollListener.onDragEnd();
                }
            }
        }
        if (!consumed) {
            consumed = super.dispatchTouchEvent(e);
        }
        // Only copies from MotionEvent.obtain are recycled here. The original event belongs to the
        // caller.
        if (event != e) {
            e.recycle();
        }
        return consumed;
    }

    /**
     * Reports every change, including scrollTo calls made during drags.
     */
    @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(t, headerHeight);
        }
    }

    public void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Listener for scroll of this view.
     */
    public interface OnHeaderScrollListener {
        /**
         * Called when a drag ends, on touch up or cancel.
         */
        void onDragEnd();

        /**
         * Called when this view scrolls up with drag.
         *
         * @param scrollY       current scroll distance in pixels represents
         *                      y position of base point of content area
         * @param headerHeight  height of header in pixels
         */
        void onScrollUp(int scrollY, int headerHeight);

        /**
         * Called when this view scrolls down with drag.
         *
         * @param scrollY       current scroll distance in pixels represents
         *                      y position of base point of content area
         * @param headerHeight  height of header in pixels
         */
        void onScrollDown(int scrollY, int headerHeight);

        /**
         *  Called when this view scrolls by any method.
         *
         * @param scrollY       current scroll distance in pixels represents
         *                      y position of base point of content area
         * @param headerHeight  height of header in pixels
         */
        void onScrolled(int scrollY, int headerHeight);
    }
}
