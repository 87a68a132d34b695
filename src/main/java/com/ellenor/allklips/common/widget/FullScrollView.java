/*
 * A FrameLayout that holds one child and scrolls it on both axes at once. Input can be touch drags
 * and flings, d-pad and space keys, wheel scroll events, focus changes and accessibility actions.
 * Touch input is judged first in onInterceptTouchEvent and then handled in onTouchEvent, which
 * moves content through overScrollBy, so that onOverScrolled applies the position and passes edge
 * hits to the FlingScroller; computeScroll then steps that scroller each frame. The key and focus
 * paths share tempRect and the getScrollDeltaX/getScrollDeltaY helpers to work out how far to move
 * so a descendant rectangle comes into view. Focus requests that arrive before layout are parked
 * in pendingFocusedChild, restored state waits in pendingRestoredState, and onLayout applies both
 * once isLayoutPending clears.
 */
package com.ellenor.allklips.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.FocusFinder;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.ellenor.allklips.common.util.ViewUtils;

import java.util.List;

/**
 * Invariant: scrollTo clamps every request to 0..getScrollRangeX and 0..getScrollRangeY. Positions
 * beyond those bounds come only from onOverScrolled, which calls super.scrollTo directly, or from
 * pre-clamped wheel input.
 */
public class FullScrollView extends FrameLayout {
	private static final String TAG = "FullScrollView";

	/**
	 * Drives both smooth scrolls and flings, and computeScroll reads its per-axis currentPosition
	 * each frame. smoothScrollBy and onTouchEvent start it, touch-down aborts it, and
	 * onOverScrolled and both touch handlers ask it to spring back or report an edge.
	 */
	private FlingScroller scroller;

	/**
	 * Starts true and is set again by every requestLayout until onLayout runs. While it is true,
	 * requestChildFocus defers scrolling to the focused view, because child positions may be
	 * stale.
	 */
	private boolean isLayoutPending = true;
	/**
	 * Becomes true once a pointer moves past touchSlop, or when a touch lands while the scroller
	 * is still running. While it is set, onInterceptTouchEvent takes over the gesture and wheel
	 * events are ignored.
	 */
	private boolean isBeingDragged = false;
	/**
	 * Obtained lazily and recycled when a drag ends or a child disallows interception. It may be
	 * null between gestures, so code that feeds it goes through initVelocityTracker or obtains it
	 * first.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * The focused descendant recorded while a layout was pending; onLayout scrolls to it and then
	 * clears it in every case.
	 */
	private View pendingFocusedChild = null;

	/**
	 * Read only by scrollByOrSmooth. requestChildRectangleOnScreen and scrollToChild choose
	 * between jumping and animating on their own, whatever this flag says.
	 */
	private boolean smoothScrollingEnabled = true;

	/**
	 * Distance in pixels that a pointer must exceed on either axis before a touch counts as a
	 * drag; it is scaled for the display by ViewConfiguration.
	 */
	private int touchSlop;
	private int minimumFlingVelocity;
	/**
	 * Caps the velocity computed on ACTION_UP. A fling starts only if either axis exceeds
	 * minimumFlingVelocity; otherwise the view springs back.
	 */
	private int maximumFlingVelocity;
	/**
	 * overscrollDistance limits how far a finger drag may pass an end, and overflingDistance
	 * limits how far the scroller may pass it in computeScroll.
	 */
	private int overscrollDistance;
	private int overflingDistance;

	/**
	 * The last recorded position of the active pointer in view coordinates. Touch deltas are
	 * measured from it, and it moves only when a drag starts or continues, or when the active
	 * pointer changes.
	 */
	private int lastMotionX;
	private int lastMotionY;
	/**
	 * Cached pixel size of one wheel step; zero means it has not yet been resolved from the theme.
	 */
	private float verticalScrollFactor;

	// whether the last overscroll was clamped on each axis
	private boolean overScrollClampedX;
	private boolean overScrollClampedY;

	/**
	 * -1 means no pointer is tracked. onSecondaryPointerUp hands tracking to another pointer when
	 * this one lifts.
	 */
	private int activePointerId = -1;

	/**
	 * AnimationUtils time of the last smoothScrollBy call; any call made within 250 ms of it jumps
	 * instead of animating.
	 */
	private long lastScrollTime;

	/**
	 * A restored scroll position waiting for a layout pass in which the view is not yet laid out;
	 * onLayout uses it and sets it back to null.
	 */
	private SavedState pendingRestoredState;

	/**
	 * The four glow effects are created together and cleared together by setOverScrollMode, so a
	 * null leftEdge or topEdge means all four are null.
	 */
	private EdgeEffectCompat leftEdge;
	private EdgeEffectCompat topEdge;
	private EdgeEffectCompat rightEdge;
	private EdgeEffectCompat bottomEdge;

	public FullScrollView(Context context) {
		this(context, null);
	}

	public FullScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FullScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		scroller = new FlingScroller(context);

		setFocusable(true);
		// Descendants get the first chance at focus; this view takes focus itself only when none
		// of them accepts it.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// Lets draw run for this ViewGroup, so the edge glows painted after super.draw appear over
		// the child.
		setWillNotDraw(false);
		setWillNotCacheDrawing(true);
		setDrawingCacheEnabled(false);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		overscrollDistance = configuration.getScaledOverscrollDistance();
		overflingDistance = configuration.getScaledOverflingDistance();
	}

	/**
	 * Returning true makes the framework wait briefly before showing a child as pressed, so a
	 * touch that turns into a scroll does not flash that child.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return true;
	}

	/**
	 * The fade grows linearly with how far the content has scrolled past the left edge. With a
	 * fading length of 40 and scrollX 10 the strength is 0.25, and any scrollX of 40 or more gives
	 * full strength.
	 */
	@Override
	protected float getLeftFadingEdgeStrength() {
		if (getChildCount() == 0) {
			return 0.0f;
		}
		final int length = getHorizontalFadingEdgeLength();
		final int scrollX = getScrollX();
		if (scrollX < length) {
			return scrollX / (float) length;
		}
		return 1.0f;
	}

	@Override
	protected float getTopFadingEdgeStrength() {
		if (getChildCount() == 0) {
			return 0.0f;
		}
		final int length = getVerticalFadingEdgeLength();
		final int scrollY = getScrollY();
		if (scrollY < length) {
			return scrollY / (float) length;
		}
		return 1.0f;
	}

	/**
	 * span is how much of the child lies beyond the inner right edge. Child right 1000, scrollX
	 * 500, width 400 and padding 0 give a span of 100, which exceeds a length of 40, so the
	 * strength is 1.
	 */
	@Override
	protected float getRightFadingEdgeStrength() {
		if (getChildCount() == 0) {
			return 0.0f;
		}
		final int length = getHorizontalFadingEdgeLength();
		final int span = getChildAt(0).getRight() - getScrollX() - (getWidth() - getPaddingRight());
		if (span < length) {
			return span / (float) length;
		}
		return 1.0f;
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		if (getChildCount() == 0) {
			return 0.0f;
		}
		final int length = getVerticalFadingEdgeLength();
		final int span = getChildAt(0).getBottom() - getScrollY() - (getHeight() - getPaddingBottom());
		if (span < length) {
			return span / (float) length;
		}
		return 1.0f;
	}

	/**
	 * Half the view's current width. arrowScroll uses it both as the largest step one key press
	 * scrolls and as the margin for deciding whether the next focus target is near enough to
	 * reach; a 600-pixel-wide view gives 300.
	 */
	public int getMaxScrollXAmount() {
		return (int)(0.5f * (getRight() - getLeft()));
	}

	public int getMaxScrollYAmount() {
		return (int)(0.5f * (getBottom() - getTop()));
	}

	/**
	 * Every addView overload refuses a second child, because measuring, scrolling and the range
	 * helpers all read the child at index 0.
	 */
	@Override
	public void addView(View child) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("FullScrollView can host only one direct child");
		}

		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("FullScrollView can host only one direct child");
		}

		super.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("FullScrollView can host only one direct child");
		}

		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("FullScrollView can host only one direct child");
		}

		super.addView(child, index, params);
	}

	/**
	 * True when the child's laid-out height plus vertical padding exceeds this view's height, and
	 * false when there is no child. dispatchKeyEvent uses it, with the horizontal version, to
	 * decide whether keys scroll or only move focus.
	 */
	private boolean isVerticallyScrollable() {
		boolean scrollable = false;

		final View child = getChildAt(0);
		if (child != null) {
			final int height = child.getHeight();
			if (getHeight() < height + getPaddingTop() + getPaddingBottom()) {
				scrollable = true;
			}
		}

		return scrollable;
	}

	private boolean isHorizontallyScrollable() {
		boolean scrollable = false;

		final View child = getChildAt(0);
		if (child != null) {
			final int width = child.getWidth();
			if (getWidth() < width + getPaddingLeft() + getPaddingRight()) {
				scrollable = true;
			}
		}

		return scrollable;
	}

	public void setSmoothScrollingEnabled(boolean enabled) {
		smoothScrollingEnabled = enabled;
	}

	/**
	 * A MATCH_PARENT dimension is bounded by this view's size minus padding. Any other dimension
	 * is measured UNSPECIFIED, so the child may grow past the viewport on that axis, and that
	 * overflow is the scroll range.
	 */
	@Override
	protected void measureChild(View child, int parentWidth, int parentHeight) {
		ViewGroup.LayoutParams params = child.getLayoutParams();

		final int widthSpec;
		if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			widthSpec = makeChildMeasureSpec(parentWidth, getPaddingLeft() + getPaddingRight());
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		final int heightSpec;
		if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			heightSpec = makeChildMeasureSpec(parentHeight, getPaddingTop() + getPaddingBottom());
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidth, int widthUsed, int parentHeight, int heightUsed) {
		// Applies the same rule as measureChild, with margins also taken from the bounded size;
		// widthUsed and heightUsed play no part.
		final MarginLayoutParams params = (MarginLayoutParams)child.getLayoutParams();

		final int widthSpec;
		if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			widthSpec = makeChildMeasureSpec(parentWidth, getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(params.leftMargin + params.rightMargin, MeasureSpec.UNSPECIFIED);
		}

		final int heightSpec;
		if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			heightSpec = makeChildMeasureSpec(parentHeight, getPaddingTop() + getPaddingBottom() + params.topMargin + params.bottomMargin);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(params.topMargin + params.bottomMargin, MeasureSpec.UNSPECIFIED);
		}

		child.measure(widthSpec, heightSpec);
	}

	/**
	 * Keeps the parent's mode and shrinks its size by the padding, never below zero: EXACTLY 500
	 * with padding 20 yields EXACTLY 480. Any other mode becomes UNSPECIFIED with size 0.
	 */
	private static int makeChildMeasureSpec(int parentMeasureSpec, int padding) {
		final int parentMode = MeasureSpec.getMode(parentMeasureSpec);
		final int childSize = Math.max(0, MeasureSpec.getSize(parentMeasureSpec) - padding);

		final int childMode;
		final int childSpecSize;

		switch (parentMode) {
		case MeasureSpec.EXACTLY:
			childMode = MeasureSpec.EXACTLY;
			childSpecSize = childSize;
			break;

		case MeasureSpec.AT_MOST:
			childMode = MeasureSpec.AT_MOST;
			childSpecSize = childSize;
			break;

		default:
			childMode = MeasureSpec.UNSPECIFIED;
			childSpecSize = 0;
			break;
		}

		return MeasureSpec.makeMeasureSpec(childSpecSize, childMode);
	}

	/**
	 * Scrolls to the newly focused view at once when layout is settled; otherwise it stores the
	 * view so onLayout can scroll once positions are valid. The super call runs in both cases, so
	 * focus bookkeeping still happens.
	 */
	@Override
	public void requestChildFocus(View child, View focused) {
		if (!isLayoutPending) {
			scrollToChild(focused);
		} else {
			pendingFocusedChild = focused;
		}

		super.requestChildFocus(child, focused);
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		// Forward and backward focus are mapped to right and left, so that FocusFinder gets a
		// spatial direction.
		if (direction == FOCUS_FORWARD) {
			direction = FOCUS_RIGHT;
		} else if (direction == FOCUS_BACKWARD) {
			direction = FOCUS_LEFT;
		}

		final View nextFocus = (previouslyFocusedRect == null) ?
			FocusFinder.getInstance().findNextFocus(this, null, direction) :
			FocusFinder.getInstance().findNextFocusFromRect(this, previouslyFocusedRect, direction);

		// A candidate outside the visible window is refused with false, so focusing this view does
		// not jump to offscreen content.
		if (nextFocus == null) {
			return false;
		} else if (isViewOffScreen(nextFocus)) {
			return false;
		} else { 
			return nextFocus.requestFocus(direction, previouslyFocusedRect);
		}
	}

	/**
	 * Maps the descendant into this view's coordinates and tests it against the current window
	 * with no extra margin.
	 */
	private boolean isViewOffScreen(View view) {
		getDescendantRect(view, tempRect);
		return !isRectInView(tempRect, 0, 0, getHeight());
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
		// mapping rectangle from child's coordinate system to my coordinate system
		rectangle.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());

		// Each axis computes the smallest move that brings the rectangle into view, limited by the
		// content edges. Immediate requests jump; others go through smoothScrollBy whatever
		// smoothScrollingEnabled says, and the result reports whether any move was needed.
		final int dx = getScrollDeltaX(rectangle);
		final int dy = getScrollDeltaY(rectangle);

		final boolean scrollNeeded = (dx != 0 || dy != 0);

		if (scrollNeeded) {
			if (immediate) {
				scrollBy(dx, dy);
			} else {
				smoothScrollBy(dx, dy);
			}
		}

		return scrollNeeded;
	}

	@Override
	public void requestLayout() {
		isLayoutPending = true;
		super.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// After the normal frame layout, the deferred focus target is scrolled into view, and the
		// current scroll is applied again through scrollTo, which clamps it to the new child size.
		super.onLayout(changed, left, top, right, bottom);

		isLayoutPending = false;

		// The recorded view is scrolled to only when ViewUtils.isDescendant returns true for it
		// and this view; it is cleared either way.
		if (pendingFocusedChild != null && ViewUtils.isDescendant(pendingFocusedChild, this)) {
			scrollToChild(pendingFocusedChild);
		}

		pendingFocusedChild = null;

		int scrollX = getScrollX();
		int scrollY = getScrollY();

		// isLaidOut exists only from KitKat, so on older releases the view counts as laid out and
		// the restore block below is skipped.
		boolean isLaidOut = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this != null) ?
			isLaidOut() : true;

		// On the first layout, any restored position replaces the current one, and both axes are
		// then clamped to the furthest valid scroll.
		if (!isLaidOut) {
			int contentWidth;
			int contentHeight;

			if (getChildCount() > 0) {
				final View child = getChildAt(0);
				contentWidth = child.getMeasuredWidth();
				contentHeight = child.getMeasuredHeight();
			} else {
				contentWidth = 0;
				contentHeight = 0;
			}

			// The furthest scroll on X is the measured content width minus the inner width, never
			// negative. Content 1200 wide in a 500-wide view with 20 padding on each side gives
			// 1200 - 460 = 740.
			final int lastScrollX = Math.max(0, contentWidth - (right - left - getPaddingLeft() - getPaddingRight()));
			final int lastScrollY = Math.max(0, contentHeight - (bottom - top - getPaddingBottom() - getPaddingTop()));
		
			if (pendingRestoredState != null) {
				scrollY = pendingRestoredState.scrollY;

				// If the layout direction changed since saving, X is mirrored from the far end: a
				// saved 100 with lastScrollX 740 becomes 640.
				if (isRtl() == pendingRestoredState.isLayoutRtl) {
					scrollX = pendingRestoredState.scrollX;
				} else {
					scrollX = lastScrollX - pendingRestoredState.scrollX;
				}

				pendingRestoredState = null;
			}

			if (scrollX > lastScrollX) {
				scrollX = lastScrollX;
			} else if (scrollX < 0) {
				scrollX = 0;
			}

			if (scrollY > lastScrollY) {
				scrollY = lastScrollY;
			} else if (scrollY < 0) {
				scrollY = 0;
			}
		}

		// scrollTo clamps once more and ignores the call when there is no child.
		scrollTo(scrollX, scrollY);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Only a focused descendant matters; when nothing, or this view itself, has focus, the
		// resize needs no scroll.
		final View currentFocused = findFocus();
		if (currentFocused == null || this == currentFocused) {
			return;
		}

		final int width = (getRight() - getLeft());
		getDescendantRect(currentFocused, tempRect);

		// The focused view is brought back into view only if it was visible at the old height; the
		// horizontal test is widened by a full width on each side.
		if (isRectInView(tempRect, width, 0, oldh)) {
			scrollByOrSmooth(getScrollDeltaX(tempRect), getScrollDeltaY(tempRect));
		}
	}

	/**
	 * Builds a one-page rectangle next to the current viewport in the given direction, clamped to
	 * the content or to zero, then lets focusInDirection scroll to it and move focus. Only the
	 * axes named in direction are set; the other axis starts at zero because dispatchKeyEvent
	 * empties tempRect first.
	 */
	private boolean scrollPageInDirection(int direction) {
		final int horizontalDirection = direction & (FOCUS_LEFT | FOCUS_RIGHT);
		final int width = getWidth();

		if (horizontalDirection == FOCUS_RIGHT) {
			// Example: scrollX 0 and width 400 give left 400. At scrollX 700 the page would end at
			// 1500, past a child right of 1000, so left is pulled back to 600.
			tempRect.left = getScrollX() + width;

			int count = getChildCount();
			if (count > 0) {
				View view = getChildAt(0);
				if (tempRect.left + width > view.getRight()) {
					tempRect.left = view.getRight() - width;
				}
			}
		} else if (horizontalDirection == FOCUS_LEFT) {
			tempRect.left = getScrollX() - width;
			if (tempRect.left < 0) {
				tempRect.left = 0;
			}
		}

		final int verticalDirection = direction & (FOCUS_UP | FOCUS_DOWN);
		final int height = getHeight();

		if (verticalDirection == FOCUS_DOWN) {
			tempRect.top = getScrollY() + height;

			int count = getChildCount();
			if (count > 0) {
				View view = getChildAt(count - 1);
				if (tempRect.top + height > view.getBottom()) {
					tempRect.top = view.getBottom() - height;
				}
			}
		} else if (verticalDirection == FOCUS_UP) {
			tempRect.top = getScrollY() - height;
			if (tempRect.top < 0) {
				tempRect.top = 0;
			}
		}

		tempRect.right = width + tempRect.left;
		tempRect.bottom = height + tempRect.top;

		return focusInDirection(direction, tempRect.left, tempRect.top, tempRect.right , tempRect.bottom);
	}

	/**
	 * Targets the last page. For right, that is the page ending at the child's right edge plus
	 * right padding; for down, the page ending at the bottom plus bottom padding. Left and up keep
	 * the first page at the origin. Example: width 400, child right 1000 and padding 0 give left
	 * 600 and right 1000.
	 */
	public final boolean fullScroll(int direction) {
		boolean right = ((direction & (FOCUS_LEFT | FOCUS_RIGHT)) == FOCUS_RIGHT);
		boolean down = ((direction & (FOCUS_UP | FOCUS_DOWN)) == FOCUS_DOWN);

		int width = getWidth();
		int height = getHeight();

		tempRect.left = 0;
		tempRect.top = 0;
		tempRect.right = width;
		tempRect.bottom = height;

		if (right) {
			if (getChildCount() > 0) {
				View view = getChildAt(0);
				tempRect.right = view.getRight() + getPaddingRight();
				tempRect.left = tempRect.right - width;
			}
		}

		if (down) {
			int count = getChildCount();
			if (count > 0) {
				View view = getChildAt(count - 1);
				tempRect.bottom = view.getBottom() + getPaddingBottom();
				tempRect.top = tempRect.bottom - height;
			}
		}

		return focusInDirection(direction, tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
	}

	/**
	 * Picks a focusable that overlaps the target rectangle. It prefers one fully inside the
	 * rectangle and, among equals, the one furthest toward the direction of travel. It then
	 * scrolls if the rectangle is not already inside the viewport, and moves focus to the pick or
	 * to this view. It returns whether it scrolled.
	 */
	private boolean focusInDirection(int direction, int left, int top, int right, int bottom) {
		final int width = getWidth();
		final int height = getHeight();

		final int scrollX = getScrollX();
		final int scrollY = getScrollY();

		final int bottomBoundary = scrollY + height;
		final int rightBoundary = scrollX + width;

		final List<View> focusables = getFocusables(FOCUS_FORWARD);
		final int horizontalDirection = direction & (FOCUS_LEFT | FOCUS_RIGHT);
		final int verticalDirection = direction & (FOCUS_UP | FOCUS_DOWN);

		View best = null;
		boolean bestFullyContained = false;

		for (View view : focusables) {
			int l = view.getLeft();
			int t = view.getTop();
			int r = view.getRight();
			int b = view.getBottom();

			// The overlap uses strict comparisons, so a view that only touches the rectangle along
			// a border is skipped.
			boolean isInView = (left < r && l < right && top < b && t < bottom);
			if (!isInView) {
				continue;
			}

			// Containment is strict as well: a view sharing an edge with the rectangle does not
			// count as fully inside.
			boolean fullyContained = (left < l && r < right && top < t && b < bottom);

			if (best == null) {
				bestFullyContained = fullyContained;
				best = view;
				continue;
			}

			boolean closerHorizontally =
				(horizontalDirection == FOCUS_LEFT && l < best.getLeft()) ||
				(horizontalDirection == FOCUS_RIGHT && r > best.getRight());

			boolean closerVertically =
				(verticalDirection == FOCUS_UP && t < best.getTop()) ||
				(verticalDirection == FOCUS_DOWN && b > best.getBottom());

			// A single direction sets only one of the two, so either one makes a view closer.
			boolean better;
			// Once a fully contained view is held, only another fully contained view that lies
			// further in the direction can replace it; otherwise containment alone is enough.
			if (bestFullyContained) {
				better = (fullyContained && (closerHorizontally || closerVertically));
			} else {
				better = (fullyContained || closerHorizontally || closerVertically);
			}

			if (better) {
				bestFullyContained = fullyContained;
				best = view;
			}
		}

		if (best == null) {
			// fallback
			best = this;
		}

		// No scroll happens when the rectangle already lies inside the viewport. Otherwise only
		// one axis moves, Y for exactly UP or DOWN and X for any other value, and the move lines
		// up the rectangle's leading edge with the matching viewport edge.
		boolean scroll = !(left >= scrollX && right <= rightBoundary && top >= scrollY && bottom <= bottomBoundary);

		if (scroll) {
			int dx = 0, dy = 0;

			if (direction == FOCUS_UP || direction == FOCUS_DOWN) {
				// Example: with the viewport at 0..800 and a target of 1200..2000 moving down, dy
				// is 2000 - 800 = 1200.
				dy = (direction == FOCUS_UP) ? (top - scrollY) : (bottom - bottomBoundary);
			} else {
				dx = (direction == FOCUS_LEFT) ? (left - scrollX) : (right - rightBoundary);
			}

			scrollByOrSmooth(dx, dy);
		}

		// Focus is requested only when the pick differs from the current focus.
		if (best != findFocus()) {
			best.requestFocus(direction);
		}

		return scroll;
	}

	/**
	 * Moves focus one step and scrolls to it when the next focusable lies within half a screen of
	 * the viewport. Otherwise it scrolls by up to half a screen toward the content edge. It
	 * returns false only when that fallback has nothing left to move.
	 */
	private boolean arrowScroll(int direction) {
		View currentFocused = findFocus();

		// The container itself counts as no focus, so FocusFinder starts its search without a
		// reference view.
		if (currentFocused == this) {
			currentFocused = null;
		}

		View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction);

		final int maxJumpX = getMaxScrollXAmount();
		final int maxJumpY = getMaxScrollYAmount();

		if (nextFocused != null) {
			getDescendantRect(nextFocused, tempRect);
		}

		// isRectInView widens the window by maxJumpX and maxJumpY, so a target up to half a screen
		// away is reached by scrolling straight to it.
		if (nextFocused != null && isRectInView(tempRect, maxJumpX, maxJumpY, getHeight())) { 
			scrollByOrSmooth(getScrollDeltaX(tempRect), getScrollDeltaY(tempRect));
			nextFocused.requestFocus(direction); 
        } else {
        	int dx = 0, dy = 0;

        	switch (direction) {
        	case FOCUS_LEFT:
				// When already scrolled before the origin, the step moves exactly back to zero;
				// otherwise it steps back by half a width, and smoothScrollBy or scrollTo later
				// clamps any overshoot past zero.
				dx = (getScrollX() < 0) ? (-getScrollX()) : -maxJumpX;
        		break;

        	case FOCUS_RIGHT:
				dx = maxJumpX;
				if (getChildCount() > 0) {
					final int right = getChildAt(0).getRight();
					final int farRight = getScrollX() + getWidth();
					// The step is half a width unless less content remains: child right 1000,
					// scrollX 500 and width 400 leave 100, so dx is 100.
					dx = (right - farRight < maxJumpX) ? (right - farRight) : maxJumpX;
				}
        		break;

        	case FOCUS_UP:
				dy = (getScrollY() < 0) ? (-getScrollY()) : (-maxJumpY);
        		break;

        	case FOCUS_DOWN:
				dy = maxJumpY;
				if (getChildCount() > 0) {
					final int bottom = getChildAt(0).getBottom();
					// The bottom limit excludes bottom padding: child bottom 2000, scrollY 1000,
					// height 900 and padding 20 give farBottom 1880, so 120 remains and dy is at
					// most 120.
					final int farBottom = getScrollY() + getHeight() - getPaddingBottom();
					dy = (bottom - farBottom < maxJumpY) ? (bottom - farBottom) : maxJumpY;
				}
        		break;
        	}

        	if (dx == 0 && dy == 0) {
        		return false;
        	}

        	scrollByOrSmooth(dx, dy);
        }

        // If the old focus has scrolled out of sight, focus moves to the container. Descendant
        // focusability is switched to FOCUS_BEFORE_DESCENDANTS for a moment so that requestFocus
        // lands on this view itself, and the saved setting is then put back.
        if (currentFocused != null && currentFocused.isFocused() && isViewOffScreen(currentFocused)) {
            final int descendantFocusability = getDescendantFocusability();
            setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            requestFocus();
            setDescendantFocusability(descendantFocusability); 
        }

        return true;
	}

	/**
	 * The result is in this view's coordinate space, the same space as getScrollX and getScrollY,
	 * and the visibility and scroll-delta checks compare against those.
	 */
	private void getDescendantRect(View descendant, Rect out) {
		descendant.getDrawingRect(out);
		offsetDescendantRectToMyCoords(descendant, out);
	}

	/**
	 * True when the rectangle, grown by the hotspot margins, reaches the window from the scroll
	 * offset to the offset plus width and the given height. Example: scrollY 0, height 800 and
	 * margin 400 still accept a rectangle starting at 1100, since 1100 - 400 <= 800.
	 */
	private boolean isRectInView(Rect rect, int preferredHotspotX, int preferredHotspotY, int height) {
		return
			(rect.right + preferredHotspotX >= getScrollX()) &&
			(rect.left - preferredHotspotX  <= getScrollX() + getWidth()) &&
			(rect.bottom + preferredHotspotY >= getScrollY()) &&
			(rect.top - preferredHotspotY <= getScrollY() + height);
	}

	/**
	 * A zero move returns early so that smoothScrollBy does not reset its 250 ms timer for
	 * nothing.
	 */
	private void scrollByOrSmooth(int x, int y) {
		if (x == 0 && y == 0) {
			return;
		}

		if (smoothScrollingEnabled) {
			smoothScrollBy(x, y);
		} else {
			scrollBy(x, y);
		}
	}

	/**
	 * Converts an absolute target into a delta from the current offsets.
	 */
	private void smoothScrollTo(int x, int y) {
		smoothScrollBy(x - getScrollX(), y - getScrollY());
	}

	private void smoothScrollBy(int dx, int dy) {
        if (getChildCount() == 0) {
            return;
        }

        // Animates only when more than 250 ms have passed since the previous call. Calls inside
        // that window stop any running animation and jump at once, so closely spaced requests do
        // not restart the animation.
        if (AnimationUtils.currentAnimationTimeMillis() - lastScrollTime > 250) {
			final int width = getWidth() - getPaddingRight() - getPaddingLeft();
			final int height = getHeight() - getPaddingBottom() - getPaddingTop();
			final int maxX = Math.max(0, getChildAt(0).getWidth() - width);
			final int maxY = Math.max(0, getChildAt(0).getHeight() - height);
			final int scrollX = getScrollX();
			final int scrollY = getScrollY();

			// The target is clamped to 0..max on each axis and the delta is recomputed: scrollX
			// 700, dx 200 and maxX 740 give a target of 740 and a dx of 40.
			dx = Math.max(0, Math.min(scrollX + dx, maxX)) - scrollX;
			dy = Math.max(0, Math.min(scrollY + dy, maxY)) - scrollY;

            // mode is reset to 0 before both axes start; onOverScrolled sets it to 1 when an axis
            // hits an edge.
            scroller.mode = 0;
            scroller.scrollerX.startScroll(scrollX, dx);
            scroller.scrollerY.startScroll(scrollY, dy);
            // Invalidating leads to computeScroll, which advances the animation frame by frame.
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }

            scrollBy(dx, dy);
        }

        // The timestamp is updated on both paths, so a quick series of calls keeps jumping until a
        // gap of more than 250 ms occurs.
        lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

	@Override
	protected int computeHorizontalScrollRange() {
		// Reports the child's right edge as the range, extended by any over-scroll past either end
		// so the scrollbar follows the over-scrolled position. Right 1000, inner width 400 and
		// scrollX 650 exceed the maximum of 600 by 50, which gives 1050.
		final int count = getChildCount();
		final int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (count == 0) {
			return width;
		}

		int scrollRange = getChildAt(0).getRight();
		final int scrollX = getScrollX();
		final int maxOverScrollX = Math.max(0, scrollRange - width);

		if (scrollX < 0) {
			scrollRange -= scrollX;
		} else if (scrollX > maxOverScrollX) {
			scrollRange += (scrollX - maxOverScrollX);
		}

		return scrollRange;
	}

	@Override
	protected int computeVerticalScrollRange() {
		final int count = getChildCount();
		final int height = getHeight() - getPaddingBottom() - getPaddingTop();
		if (count == 0) {
			return height;
		}

		// Vertical counterpart: the child's bottom edge, extended by over-scroll above zero or
		// below the maximum.
		int scrollRange = getChildAt(0).getBottom();
		final int scrollY = getScrollY();
		final int maxOverScrollY = Math.max(0, scrollRange - height);

		if (scrollY < 0) {
			scrollRange -= scrollY;
		} else if (scrollY > maxOverScrollY) {
			scrollRange += (scrollY - maxOverScrollY);
		}

		return scrollRange;
	}

	@Override
	public void computeScroll() {
		// Runs while drawing. While the scroller reports progress, it applies the next positions
		// through overScrollBy, which allows overflingDistance past each end, and it fires a glow
		// with the current velocity on the frame a position first crosses 0 or the scroll range.
		if (scroller.computeScrollOffset()) {
			final int oldX = getScrollX();
			final int oldY = getScrollY();
			final int x = scroller.scrollerX.currentPosition;
			final int y = scroller.scrollerY.currentPosition;

			if (oldX != x || oldY != y) {
				final int scrollRangeX = getScrollRangeX();
				final int scrollRangeY = getScrollRangeY();
				final int overScrollMode = getOverScrollMode();

				overScrollBy(x - oldX, y - oldY, oldX, oldY, scrollRangeX, scrollRangeY, overflingDistance, overflingDistance, false);
				onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);

				// Absorbing velocity needs Ice Cream Sandwich. With OVER_SCROLL_NEVER both flags
				// below are false, which matches setOverScrollMode having cleared the edge fields.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					final boolean canScrollHorizontally = (overScrollMode == OVER_SCROLL_ALWAYS || (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && scrollRangeX > 0));
					final boolean canScrollVertically = (overScrollMode == OVER_SCROLL_ALWAYS || (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && scrollRangeY > 0));

					if (canScrollHorizontally) {
						if (x < 0 && oldX >= 0) {
							leftEdge.onAbsorb((int)(scroller.getCurrVelocity()));
						} else if (x > scrollRangeX && oldX <= scrollRangeX) {
							rightEdge.onAbsorb((int)(scroller.getCurrVelocity()));
						}
					}

					if (canScrollVertically) {
						if (y < 0 && oldY >= 0) {
							topEdge.onAbsorb((int)(scroller.getCurrVelocity()));
						} else if (y > scrollRangeY && oldY <= scrollRangeY) {
							bottomEdge.onAbsorb((int)(scroller.getCurrVelocity()));
						}
					}
				}
			}

			// awakenScrollBars invalidates when it shows the bars; otherwise an invalidate is
			// posted here so the next frame continues the animation.
			if (!awakenScrollBars()) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}
    }

	/**
	 * Jumps without animation just far enough to bring the view's rectangle into view; the focus
	 * paths call it from requestChildFocus and onLayout.
	 */
	private void scrollToChild(View child) {
		getDescendantRect(child, tempRect);

		final int dx = getScrollDeltaX(tempRect);
		final int dy = getScrollDeltaY(tempRect);

		if (dx != 0 || dy != 0) {
			scrollBy(dx, dy);
		}
	}

	/**
	 * Returns how far to move vertically so the rectangle becomes visible, treating the fading
	 * edge as hidden except at the very top or bottom of the content. It returns zero when the
	 * rectangle is already visible, when it is taller than the window on both sides, or when there
	 * is no child.
	 */
	private int getScrollDeltaY(Rect rect) {
		int dy = 0;

		final int count = getChildCount();
		if (count == 0) {
			return dy;
		}

		final int height = getHeight();
		int screenTop = getScrollY();
		int screenBottom = screenTop + height;
		final int fadingEdge = getVerticalFadingEdgeLength();

		// A rectangle that starts at the top of the content need not clear the top fade, and one
		// that ends at the content's bottom need not clear the bottom fade.
		if (rect.top > 0) {
			screenTop += fadingEdge;
		}

		if (rect.bottom < getChildAt(0).getHeight()) {
			screenBottom -= fadingEdge;
		}

		if (rect.bottom > screenBottom && rect.top > screenTop) {
			// need to move down to get it in view: move down just enough so
			// that the entire rectangle is in view (or at least the first
			// screen size chunk).

			if (rect.height() > height) {
				// just enough to get screen size chunk on
				dy += (rect.top - screenTop);
			} else {
				// get entire rect at bottom of screen
				dy += (rect.bottom - screenBottom);
			}

			// make sure we aren't scrolling beyond the end of our content
			final int bottom = getChildAt(0).getBottom();
			// Example: a screen of 0..800 with a 20-pixel fade gives a bottom limit of 780. A
			// rectangle at 900..1000 needs dy 220, and a child bottom of 1100 allows 320, so 220
			// stands.
			final int distanceToBottom = bottom - screenBottom;
			dy = Math.min(dy, distanceToBottom);
		} else if (rect.top < screenTop && rect.bottom < screenBottom) {
			// need to move up to get it in view: move up just enough so that
			// entire rectangle is in view (or at least the first screen
			// size chunk of it).

			if (rect.height() > height) {
				// screen size chunk
				dy -= (screenBottom - rect.bottom);
			} else {
				// entire rect at top
				dy -= (screenTop - rect.top);
			}

			// make sure we aren't scrolling any further than the top of our content
			final int top = getScrollY();
			// The move cannot go above zero: at scrollY 50, a desired -120 becomes -50.
			dy = Math.max(dy, -top);
		}

		return dy;
	}

	/**
	 * Horizontal counterpart of getScrollDeltaY, with the same fading-edge and content-limit
	 * rules, using widths and getScrollX.
	 */
	private int getScrollDeltaX(Rect rect) {
		int dx = 0;

		final int count = getChildCount();
		if (count == 0) {
			return dx;
		}

		final int width = getWidth();
		int screenLeft = getScrollX();
		int screenRight = screenLeft + width;
		final int fadingEdge = getHorizontalFadingEdgeLength();

		if (rect.left > 0) {
			screenLeft += fadingEdge;
		}

		if (rect.right < getChildAt(0).getWidth()) {
			screenRight -= fadingEdge;
		}

		if (rect.right > screenRight && rect.left > screenLeft) {
			// need to move right to get it in view: move right just enough so
			// that the entire rectangle is in view (or at least the first
			// screen size chunk).

			if (rect.width() > width) {
				// just enough to get screen size chunk on
				dx += (rect.left - screenLeft);
			} else {
				// get entire rect at right of screen
				dx += (rect.right - screenRight);
			}

			// make sure we aren't scrolling beyond the end of our content
			final int right = getChildAt(0).getRight();
			final int distanceToRight = right - screenRight;
			dx = Math.min(dx, distanceToRight);
		} else if (rect.left < screenLeft && rect.right < screenRight) {
			// need to move left to get it in view: move left just enough so that
			// entire rectangle is in view (or at least the first screen
			// size chunk of it).

			if (rect.width() > width) {
				// screen size chunk
				dx -= (screenRight - rect.right);
			} else {
				// entire rect at left
				dx -= (screenLeft - rect.left);
			}

			// make sure we aren't scrolling any further than the left of our content
			final int left = getScrollX();
			dx = Math.max(dx, -left);
		}

		return dx;
	}

	@Override
	public void scrollTo(int scrollX, int scrollY) {
		if (getChildCount() > 0) {
			final View child = getChildAt(0);
			final int clampedX = clampScroll(scrollX, getWidth() - getPaddingRight() - getPaddingLeft(), child.getWidth());
			final int clampedY = clampScroll(scrollY, getHeight() - getPaddingBottom() - getPaddingTop(), child.getHeight());
			super.scrollTo(clampedX, clampedY);
		}
	}

	/**
	 * Edges are created once for any mode other than OVER_SCROLL_NEVER and are dropped for that
	 * mode, so draw and computeScroll can skip them through a null check or the mode flags.
	 */
	@Override
	public void setOverScrollMode(int mode) {
		if (mode != View.OVER_SCROLL_NEVER) {
			// create effects
			Context context = getContext();
			if (leftEdge == null) {
				leftEdge = new EdgeEffectCompat(context);
				rightEdge = new EdgeEffectCompat(context);
				topEdge = new EdgeEffectCompat(context);
				bottomEdge = new EdgeEffectCompat(context);
			}
		} else {
			// clear effects
			leftEdge = null;
			rightEdge = null;
			topEdge = null;
			bottomEdge = null;
		}

		super.setOverScrollMode(mode);
	}

	@Override
	public void draw(Canvas canvas) {
		// Glows are drawn after the content, each in its own saved canvas state and placed at the
		// current scroll so they stay on the visible edges. A draw call that returns true means
		// the effect is still animating, so another frame is scheduled.
		super.draw(canvas);

		if (topEdge != null) {
			final int scrollX = getScrollX();
			final int scrollY = getScrollY();

			if (!topEdge.isFinished()) {
				final int restoreCount = canvas.save();
				final int width = getWidth() - getPaddingLeft() - getPaddingRight();
				final int height = getHeight();

				// The top glow starts at the left padding. It shifts right with a positive scrollX
				// and moves up with a negative scrollY, so it stays on the visible top edge.
				canvas.translate(getPaddingLeft() + Math.max(0, scrollX), Math.min(0, scrollY));
				topEdge.setSize(width, height);
				if (topEdge.draw(canvas)) {
					ViewCompat.postInvalidateOnAnimation(this);
				}

				canvas.restoreToCount(restoreCount);
			}

			if (!bottomEdge.isFinished()) {
				final int restoreCount = canvas.save();
				final int width = getWidth() - getPaddingLeft() - getPaddingRight();
				final int height = getHeight();

				// The bottom glow is drawn at the lower edge of the range, or of the over-scrolled
				// position, and turned 180 degrees so it faces up into the content.
				canvas.translate(-width + getPaddingLeft() + Math.max(0, scrollX), Math.max(getScrollRangeY(), scrollY) + height);
				canvas.rotate(180.0f, width, 0);
				bottomEdge.setSize(width, height);
				if (bottomEdge.draw(canvas)) {
					ViewCompat.postInvalidateOnAnimation(this);
				}

				canvas.restoreToCount(restoreCount);
			}

			if (!leftEdge.isFinished()) {
				final int restoreCount = canvas.save();
				final int width = getWidth();
				final int height = getHeight() - getPaddingTop() - getPaddingBottom();

				// The side glows draw in rotated space, which is why their sizes are passed as
				// height first, then width.
				canvas.rotate(270.0f);
				canvas.translate(-height + getPaddingTop() - Math.max(0, scrollY), Math.min(0, scrollX));
				leftEdge.setSize(height, width);
				if (leftEdge.draw(canvas)) {
					ViewCompat.postInvalidateOnAnimation(this);
				}

				canvas.restoreToCount(restoreCount);
			}

			if (!rightEdge.isFinished()) {
				final int restoreCount = canvas.save();
				final int width = getWidth();
				final int height = getHeight() - getPaddingTop() - getPaddingBottom();
 
				canvas.rotate(90.0f);
				canvas.translate(-getPaddingTop() + Math.max(0, scrollY), -(Math.max(getScrollRangeX(), scrollX) + width));
				rightEdge.setSize(height, width);
				if (rightEdge.draw(canvas)) {
					ViewCompat.postInvalidateOnAnimation(this);
				}

				canvas.restoreToCount(restoreCount);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Children get the key first. Only unhandled key-downs scroll: arrows step through
		// arrowScroll, Alt with an arrow jumps to the end through fullScroll, and space pages
		// horizontally when that axis scrolls, otherwise vertically, with Shift reversing the
		// direction.
		if (super.dispatchKeyEvent(event)) {
			return true;
		}

		boolean handled = false;
		// Cleared so that scrollPageInDirection starts from zero on the axis it does not set.
		tempRect.setEmpty();

		if (isHorizontallyScrollable() || isVerticallyScrollable()) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_UP:
					if (!event.isAltPressed()) {
						handled = arrowScroll(FOCUS_UP);
					} else {
						handled = fullScroll(FOCUS_UP);
					}
					break;

				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (!event.isAltPressed()) {
						handled = arrowScroll(FOCUS_DOWN);
					} else {
						handled = fullScroll(FOCUS_DOWN);
					}
					break;

				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (!event.isAltPressed()) {
						handled = arrowScroll(FOCUS_LEFT);
					} else {
						handled = fullScroll(FOCUS_LEFT);
					}
					break;

				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (!event.isAltPressed()) {
						handled = arrowScroll(FOCUS_RIGHT);
					} else {
						handled = fullScroll(FOCUS_RIGHT);
					}
					break;

				case KeyEvent.KEYCODE_SPACE:
					if (isHorizontallyScrollable()) {
						scrollPageInDirection(event.isShiftPressed() ? FOCUS_LEFT : FOCUS_RIGHT);
					} else if (isVerticallyScrollable()) {
						scrollPageInDirection(event.isShiftPressed() ? FOCUS_UP : FOCUS_DOWN);
					}
					break;

				default:
					break;
				}
			}
		} else if (isFocused()) {
			View currentFocused = findFocus();

			if (currentFocused == this) {
				currentFocused = null;
			}

			View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, FOCUS_RIGHT);
			handled = (nextFocused != null && nextFocused != this && nextFocused.requestFocus(FOCUS_RIGHT));
		}

		return handled;
	}

	/**
	 * Reuses a tracker that already exists so that movements already recorded for the gesture are
	 * kept.
	 */
	private void initVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// A child that claims the gesture gets the rest of it, so the tracked velocity is
		// discarded.
		if (disallowIntercept) {
			recycleVelocityTracker();
		}

		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Decides whether to take a gesture from the child. A down inside the content starts
		// tracking, and a move past touchSlop on either axis starts a drag and stops ancestors
		// from intercepting. The returned isBeingDragged sends the rest of the gesture to
		// onTouchEvent.
		final int action = event.getAction();

		// Fast path: once dragging, every move is intercepted with no further checks.
		if (action == MotionEvent.ACTION_MOVE && isBeingDragged) {
			return true;
		}

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			{
				final int x = (int)event.getX();
				final int y = (int)event.getY();

				final boolean isInContent;
				if (getChildCount() > 0) {
					final int scrollX = getScrollX();
					final int scrollY = getScrollY();
					final View child = getChildAt(0);
					isInContent =
						(y >= child.getTop() - scrollY && y < child.getBottom() - scrollY) &&
						(x >= child.getLeft() - scrollX && x < child.getRight() - scrollX);
				} else {
					isInContent = false;
				}

				// Touches outside the child are not tracked, which leaves the gesture to whatever
				// view lies there.
				if (!isInContent) {
					isBeingDragged = false;
					recycleVelocityTracker();
					break;
				}

				lastMotionX = x;
				lastMotionY = y;
				activePointerId = event.getPointerId(0);

				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				} else {
					velocityTracker.clear();
				}

				velocityTracker.addMovement(event);

				// A touch during a running fling or smooth scroll catches it, so the gesture is
				// intercepted at once.
				isBeingDragged = !scroller.isFinished();
				break;
			}

		case MotionEvent.ACTION_POINTER_DOWN:
			{
				final int index = event.getActionIndex();
				// A new pointer becomes the active one, so deltas are measured from where it
				// landed.
				lastMotionX = (int)event.getX(index); 
				lastMotionY = (int)event.getY(index); 
				activePointerId = event.getPointerId(index);
				break;
			}

		case MotionEvent.ACTION_POINTER_UP:
			{
				onSecondaryPointerUp(event);
				// After onSecondaryPointerUp has possibly switched the active pointer, the last
				// position is taken from whichever pointer is now active.
				final int index = event.findPointerIndex(activePointerId);
				lastMotionX = (int)event.getX(index);
				lastMotionY = (int)event.getY(index);
				break;
			}

		case MotionEvent.ACTION_MOVE:
			{
				final int pointerId = activePointerId;
				// No pointer is active when the down landed outside the content or a previous
				// gesture ended.
				if (pointerId == -1) {
					break;
				}

				final int pointerIndex = event.findPointerIndex(pointerId);
				if (pointerIndex == -1) {
					Log.e(TAG, "Invalid pointerId=" + pointerId + " in onInterceptTouchEvent");
					break;
				}

				final int x = (int)event.getX(pointerIndex);
				final int y = (int)event.getY(pointerIndex);
				final int xDiff = Math.abs(x - lastMotionX);
				final int yDiff = Math.abs(y - lastMotionY);
				if (xDiff > touchSlop || yDiff > touchSlop) {
					isBeingDragged = true;
					lastMotionX = x;
					lastMotionY = y;

					initVelocityTracker();
					velocityTracker.addMovement(event);

					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}
				break;
			}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			{
				isBeingDragged = false;
				activePointerId = -1;

				// A release without a drag may still leave the view over-scrolled, so the scroller
				// is asked to spring back, and an invalidate is posted only if it started.
				if (scroller.springBack(getScrollX(), getScrollY(), getScrollRangeX(), getScrollRangeY())) {
					ViewCompat.postInvalidateOnAnimation(this);
				}
				break;
			}
		}

		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event feeds the velocity tracker. The method returns true for every event except a
		// down with no child, so this view keeps the rest of any gesture it accepts.
		initVelocityTracker();
		velocityTracker.addMovement(event);

		final int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			{
				if (getChildCount() == 0) {
					return false;
				}

				// A down during a running animation catches it: the drag starts at once and
				// ancestors may not intercept.
				isBeingDragged = !scroller.isFinished();

				if (isBeingDragged) {
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}

				// stop any fling in progress
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}

				lastMotionX = (int)event.getX();
				lastMotionY = (int)event.getY();
				activePointerId = event.getPointerId(0);
				break;
			}

		case MotionEvent.ACTION_MOVE:
			{
				final int pointerIndex = event.findPointerIndex(activePointerId);
				if (pointerIndex == -1) {
					Log.e(TAG, "Invalid pointerId=" + activePointerId + " in onTouchEvent");
					break;
				}

				final int x = (int)event.getX(pointerIndex);
				final int y = (int)event.getY(pointerIndex);
				// Deltas are positive when the finger moves up or left, which matches increasing
				// scroll offsets.
				int dx = lastMotionX - x;
				int dy = lastMotionY - y;

				if (!isBeingDragged && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
					final ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}

					isBeingDragged = true;

					// Removes the slop from each axis that passed it, so content does not jump by it
					// when a drag starts. Example: slop 16 and dx 20 give dx 4; dy 3 stays 3.
					if (dx > touchSlop) {
						dx -= touchSlop;
					} else if (dx < -touchSlop) {
						dx += touchSlop;
					}

					if (dy > touchSlop) {
						dy -= touchSlop;
					} else if (dy < -touchSlop) {
						dy += touchSlop;
					}
				}

				if (isBeingDragged) {
					lastMotionX = x;
					lastMotionY = y;

					final int oldX = getScrollX();
					final int oldY = getScrollY();

					final int scrollRangeX = getScrollRangeX();
					final int scrollRangeY = getScrollRangeY();

					final int overScrollMode = getOverScrollMode();
					final boolean canScrollHorizontally = (overScrollMode == OVER_SCROLL_ALWAYS || (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && scrollRangeX > 0));
					final boolean canScrollVertically = (overScrollMode == OVER_SCROLL_ALWAYS || (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && scrollRangeY > 0));
					// overScrollBy applies the move, allowing overscrollDistance past each end.
					// The clamp flags read on the next line were set by onOverScrolled during this
					// call.
					overScrollBy(dx, dy, oldX, oldY, scrollRangeX, scrollRangeY, overscrollDistance, overscrollDistance, true);
					if (overScrollClampedX && overScrollClampedY) {
						velocityTracker.clear();
					}
					if (canScrollHorizontally) {
						// Dragging past an end pulls that side's glow by the drag as a fraction of
						// the view size and releases the opposite glow. A frame is requested while
						// either glow is still showing.
						final int newScrollX = oldX + dx;
						if (newScrollX < 0) {
							leftEdge.onPull(dx / (float)getWidth());
							if (!rightEdge.isFinished()) {
								rightEdge.onRelease();
							}
						} else if (newScrollX > scrollRangeX) {
							rightEdge.onPull(dx / (float)getWidth());
							if (!leftEdge.isFinished()) {
								leftEdge.onRelease();
							}
						}
						if (leftEdge != null && (!leftEdge.isFinished() || !rightEdge.isFinished())) {
							ViewCompat.postInvalidateOnAnimation(this);
						}
					}
					if (canScrollVertically) {
						final int newScrollY = oldY + dy;
						if (newScrollY < 0) {
							topEdge.onPull(dy / (float)getHeight());
							if (!bottomEdge.isFinished()) {
								bottomEdge.onRelease();
							}
						} else if (newScrollY > scrollRangeY) {
							bottomEdge.onPull(dy / (float)getHeight());
							if (!topEdge.isFinished()) {
								topEdge.onRelease();
							}
						}
						if (topEdge != null && (!topEdge.isFinished() || !bottomEdge.isFinished())) {
							ViewCompat.postInvalidateOnAnimation(this);
						}
					}
				}
				break;
			}

		case MotionEvent.ACTION_UP:
			{
				if (isBeingDragged) {
					if (getChildCount() > 0) {
						// Velocity is computed in pixels per second for the active pointer, capped
						// at maximumFlingVelocity.
						velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);

						final int initialVelocityX = (int)velocityTracker.getXVelocity(activePointerId);
						final int initialVelocityY = (int)velocityTracker.getYVelocity(activePointerId);

						if ((Math.abs(initialVelocityX) > minimumFlingVelocity) || (Math.abs(initialVelocityY) > minimumFlingVelocity)) {
							// The velocities are negated because finger motion up or left means
							// scrolling forward.
							final int velocityX = -initialVelocityX;
							final int velocityY = -initialVelocityY;

							if (getChildCount() > 0) {
								final int width = getWidth() - getPaddingRight() - getPaddingLeft();
								final int height = getHeight() - getPaddingBottom() - getPaddingTop();
								final int scrollableWidth = getChildAt(0).getWidth();
								final int scrollableHeight = getChildAt(0).getHeight();
								// The fling is limited to 0..range on each axis: a child 1000 wide
								// in an inner width of 400 gives a maximum X of 600.
								scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, Math.max(0, scrollableWidth - width), Math.max(0, scrollableHeight - height), width / 2, height / 2);
								ViewCompat.postInvalidateOnAnimation(this);
							}
						} else if (scroller.springBack(getScrollX(), getScrollY(), getScrollRangeX(), getScrollRangeY())) {
							ViewCompat.postInvalidateOnAnimation(this);
						}
					}

					activePointerId = -1;
					isBeingDragged = false;
					recycleVelocityTracker();

					if (leftEdge != null) {
						leftEdge.onRelease();
						rightEdge.onRelease();
					}
					if (topEdge != null) {
						topEdge.onRelease();
						bottomEdge.onRelease();
					}
				} else {
					// An up that never became a drag is treated as a click on this view.
					performClick();
				}
				break;
			}

		case MotionEvent.ACTION_CANCEL:
			{
				// A cancel is cleaned up only if a drag was under way; otherwise the gesture state
				// from the down is left as it is.
				if (isBeingDragged && getChildCount() > 0) {
					if (scroller.springBack(getScrollX(), getScrollY(), getScrollRangeX(), getScrollRangeY())) {
						ViewCompat.postInvalidateOnAnimation(this);
					}

					activePointerId = -1;
					isBeingDragged = false;
					recycleVelocityTracker();

					if (leftEdge != null) {
						leftEdge.onRelease();
						rightEdge.onRelease();
					}
					if (topEdge != null) {
						topEdge.onRelease();
						bottomEdge.onRelease();
					}
				}
				break;
			}

		case MotionEvent.ACTION_POINTER_UP:
			{
				onSecondaryPointerUp(event);
				break;
			}
		}

		return true;
	}

	/**
	 * If the lifted pointer was the active one, tracking moves to index 0, or to index 1 when
	 * index 0 lifted. Velocity restarts so the switch does not register as a jump.
	 */
	private void onSecondaryPointerUp(MotionEvent event) {
		final int index = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		final int pointerId = event.getPointerId(index);

		if (pointerId == activePointerId) {
			// this was our active pointer going up. choose a new
			// active pointer and adjust accordingly.
			final int newIndex = (index == 0) ? 1 : 0;
			lastMotionX = (int)event.getX(newIndex);
			lastMotionY = (int)event.getY(newIndex);
			activePointerId = event.getPointerId(newIndex);

			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Pointer-class scroll events, such as a mouse wheel, move the content straight to a
		// position clamped to 0..range unless a drag is under way; events that change nothing fall
		// through to super.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_SCROLL:
				if (!isBeingDragged) {
					// shift reverses the horizontal scroll direction
					final float hscroll;
					// With Shift held, the horizontal axis value is negated before it is scaled.
					if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
						hscroll = -event.getAxisValue(MotionEvent.AXIS_HSCROLL);
					} else {
						hscroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
					}

					final int currentScrollX = getScrollX();
					final int currentScrollY = getScrollY();

					int newScrollX;
					int newScrollY;
					if (hscroll != 0) {
						// One wheel unit is one list item height: with a 48-pixel factor, hscroll
						// 1 moves 48 pixels right.
						final int delta = (int)(hscroll * getSupportHorizontalScrollFactor());
						final int range = getScrollRangeX();
						final int nextScrollX = currentScrollX + delta;

						if (nextScrollX < 0) {
							newScrollX = 0;
						} else if (nextScrollX > range) {
							newScrollX = range;
						} else {
							newScrollX = nextScrollX;
						}
					} else {
						newScrollX = currentScrollX;
					}

					final float vscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
					if (vscroll != 0) {
						final int delta = (int)(vscroll * getSupportVerticalScrollFactor());
						final int range = getScrollRangeY();
						// The vertical value is subtracted, so a positive AXIS_VSCROLL, meaning
						// the wheel turned up, scrolls toward the top.
						final int nextScrollY = currentScrollY - delta;

						if (nextScrollY < 0) {
							newScrollY = 0;
						} else if (nextScrollY > range) {
							newScrollY = range;
						} else {
							newScrollY = nextScrollY;
						}
					} else {
						newScrollY = currentScrollY;
					}

					if (newScrollX != currentScrollX || newScrollY != currentScrollY) {
						// super.scrollTo is called because the target is already clamped.
						super.scrollTo(newScrollX, newScrollY);
						return true;
					}
				}
			
				break;
			}
		}

		return super.onGenericMotionEvent(event);
	}

	protected float getSupportVerticalScrollFactor() {
		// Resolves the theme's listPreferredItemHeight to pixels once and caches it; a theme
		// without that attribute throws IllegalStateException.
		if (verticalScrollFactor == 0.0f) {
			TypedValue outValue = new TypedValue();
			if (!getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, outValue, true)) {
				throw new IllegalStateException("Expected theme to define listPreferredItemHeight.");
			}

			verticalScrollFactor = outValue.getDimension(getContext().getResources().getDisplayMetrics());
		}

		return verticalScrollFactor; 
	}

	protected float getSupportHorizontalScrollFactor() {
		// Horizontal wheel steps reuse the vertical factor.
		return getSupportVerticalScrollFactor();
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// super.scrollTo skips this class's clamping, so positions past the content that
		// overScrollBy allowed can be shown.
		super.scrollTo(scrollX, scrollY);

		// While the scroller runs, a clamped axis reports the edge to it; when it is idle, any
		// clamp starts a spring back toward the valid range.
		if (!scroller.isFinished()) {
			if (clampedX) {
				scroller.mode = 1;
				scroller.scrollerX.notifyEdgeReached(getScrollX(), getScrollRangeX());
			}
			if (clampedY) {
				scroller.mode = 1;
				scroller.scrollerY.notifyEdgeReached(getScrollY(), getScrollRangeY());
			}
		} else if (clampedX || clampedY) {
			scroller.springBack(getScrollX(), getScrollY(), getScrollRangeX(), getScrollRangeY());
		}

		// Kept for onTouchEvent, which reads both flags right after its overScrollBy call returns.
		overScrollClampedX = clampedX;
		overScrollClampedY = clampedY;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean performAccessibilityAction(int action, Bundle arguments) {
		// Forward and backward move one inner page on both axes together, clamped to 0..range and
		// animated with smoothScrollTo. The action returns false when the view is disabled or
		// already at the limit.
		if (super.performAccessibilityAction(action, arguments)) {
			return true;
		}

		switch (action) {
		case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
		case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
			{
				if (!isEnabled()) {
					return false;
				}

				final int scrollX = getScrollX();
				final int scrollY = getScrollY();
				final int maxForwardScrollX = getScrollRangeX();
				final int maxForwardScrollY = getScrollRangeY();

				if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
					// Example: scrollY 0, inner height 700 and range 1500 give a target of 700;
					// from scrollY 1000 the target stops at 1500.
					final int targetScrollX = Math.min(scrollX + getWidth() - getPaddingRight() - getPaddingLeft(), maxForwardScrollX);
					final int targetScrollY = Math.min(scrollY + getHeight() - getPaddingBottom() - getPaddingTop(), maxForwardScrollY);
					if (targetScrollX != scrollX || targetScrollY != scrollY) {
						smoothScrollTo(targetScrollX, targetScrollY);
						return true;
					}
				} else {
					final int targetScrollX = Math.max(0, scrollX - (getWidth() - getPaddingLeft() - getPaddingRight()));
					final int targetScrollY = Math.max(scrollY - (getHeight() - getPaddingBottom() - getPaddingTop()), 0);
					if (targetScrollX != scrollX || targetScrollY != scrollY) {
						smoothScrollTo(targetScrollX, targetScrollY);
						return true;
					}
				}

				return false;
			}
		}

		return false;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);

		// Reports the class as ScrollView, and offers backward or forward actions for each axis
		// only where room to move remains.
		info.setClassName(ScrollView.class.getName());

		final int scrollRangeX = getScrollRangeX();
		if (scrollRangeX > 0) {
			info.setScrollable(true);

			if (isEnabled()) {
				if (getScrollX() > 0) {
					info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
				}
				if (getScrollX() < scrollRangeX) {
					info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
				}
			}
		}

		final int scrollRangeY = getScrollRangeY();
		if (scrollRangeY > 0) {
			info.setScrollable(true);

			if (isEnabled()) {
				if (getScrollY() > 0) {
					info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
				}
				if (getScrollY() < scrollRangeY) {
					info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
				}
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);

		event.setClassName(ScrollView.class.getName());

		event.setScrollable(getScrollRangeX() > 0 || getScrollRangeY() > 0);
		event.setScrollX(getScrollX());
		event.setScrollY(getScrollY());

		// The maximum scroll fields on AccessibilityEvent exist only from API 15, so they are set
		// only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			event.setMaxScrollX(getScrollRangeX());
			event.setMaxScrollY(getScrollRangeY());
		}
	}

	/**
	 * The furthest valid scrollX is the child width minus the inner width, never negative, and 0
	 * without a child: a child 1000 wide in an inner width of 460 gives 540.
	 */
	private int getScrollRangeX() {
		int scrollRangeX = 0;
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			scrollRangeX = Math.max(0, child.getWidth() - width);
		}

		return scrollRangeX;
	}

	/**
	 * Vertical counterpart: child height minus inner height, never negative.
	 */
	private int getScrollRangeY() {
		int scrollRangeY = 0;
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			int height = getHeight() - getPaddingBottom() - getPaddingTop();
			scrollRangeY = Math.max(0, child.getHeight() - height);
		}

		return scrollRangeY;
	}

	/**
	 * Limits offset to 0..range-span. If the content fits (span >= range) or offset is negative,
	 * the result is 0. Example: span 400, range 1000 and offset 700 give 600.
	 */
	private static int clampScroll(int offset, int span, int range) {
		if (span < range && offset >= 0) {
			if (span + offset > range) {
				offset = range - span;
			}
		} else {
			offset = 0;
		}

		return offset;
	}

	/**
	 * Scratch rectangle shared by the focus, key and layout helpers, so each result must be read
	 * before another helper writes to it.
	 */
	private final Rect tempRect = new Rect();

	/**
	 * Holds the scroll offsets and the layout direction. The constructor that reads a Parcel must
	 * read fields in the order writeToParcel writes them: scrollX, scrollY, then the direction as
	 * an int.
	 */
	static class SavedState extends BaseSavedState {
		public int scrollX;
		public int scrollY;
		public boolean isLayoutRtl;

		SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel source) {
			super(source);

			scrollX = source.readInt();
			scrollY = source.readInt();
			isLayoutRtl = source.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeInt(scrollX);
			dest.writeInt(scrollY);
			dest.writeInt(isLayoutRtl ? 1 : 0);
		}

		/**
		 * Parcelable requires this static field to rebuild instances from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new FullScrollStateCreator();

		@Override
		public String toString() {
			return "FullScrollView.SavedState{" +
				Integer.toHexString(System.identityHashCode(this)) +
				" scrollX=" + scrollX +
				"} scrollY=" + scrollY +
				"} isLayoutRtl=" + isLayoutRtl +
				"}";
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// the scroll position is only kept for apps targeting API 19 or above
		if (getContext().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			super.onRestoreInstanceState(state);
		} else {
			SavedState savedState = (SavedState)state;
			super.onRestoreInstanceState(savedState.getSuperState());
			pendingRestoredState = savedState;
			requestLayout();
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// the scroll position is only kept for apps targeting API 19 or above
		if (getContext().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return super.onSaveInstanceState();
		}

		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.scrollX = getScrollX();
		savedState.scrollY = getScrollY();
		// The layout direction is saved so onLayout can mirror X if the direction differs when the
		// state is restored.
		savedState.isLayoutRtl = isRtl();

		return savedState;
	}

	private boolean isRtl() {
		return (ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL);
	}
}
