package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * Two-child container. Child 0 is the header and child 1 is the home view laid out below it. The
 * view scrolls vertically between 0 (header fully shown) and the header height (header scrolled
 * away), then leaves further scrolling to the content.
 */
public class HeaderScrollView extends FrameLayout {

	/**
	 * Implemented by views or pager fragments to say whether they can still scroll up. This
	 * decides whether a downward drag moves the header or the content.
	 */
	public interface ScrollableChild {
		public boolean canScrollUp();
	}

	private static final String TAG = "HeaderScrollView";
	/**
	* Position of the last motion event.
	*/
	private int lastMotionY;

	/**
	* ID of the active pointer. This is used to retain consistency during
	* drags/flings if multiple pointers are used.
	*/
	private int activePointerId = INVALID_POINTER;

	/**
	* Sentinel value for no current active pointer. Used by
	* {@link #activePointerId}.
	*/
	private static final int INVALID_POINTER = -1;

	/**
	 * Fling and spring-back helper
	 */
	private FlingScroller scroller = new FlingScroller(getContext());


	/** Tracks the velocity of a touch screen event for flinging. */
	private VelocityTracker velocityTracker;

	/**
	 * Set in onMeasure from child 0. It is also the scroll range.
	 */
	int headerHeight;
	private View content;

	int startInset = 0;
	int endInset = 0;
	int topInset = 0;
	int bottomInset = 0;

	private boolean isDragging = false;

	/**
	 * Used to indicate the distance in pixels a touch can wander before we
	 * think the user is scrolling
	 */
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private int overscrollDistance;
	private int overflingDistance;

	public HeaderScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Make scrollView focusable and draw properly
		setFocusable(true);
		setWillNotDraw(false);

		// Cached view configuration values.
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		overscrollDistance = configuration.getScaledOverscrollDistance();
		overflingDistance = configuration.getScaledOverflingDistance();
	}

	public HeaderScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeaderScrollView(Context context) {
		this(context, null);
	}

	@Override public void addView(View child) {
		if (getChildCount() >= 2) {
			throw new IllegalStateException(
				"TestScrollView can host only two direct children");
		}

		super.addView(child);
	}

	@Override public void addView(View child, int index) {
		if (getChildCount() >= 2) {
			throw new IllegalStateException(
				"TestScrollView can host only two direct children");
		}

		super.addView(child, index);
	}

	@Override public void addView(View child, ViewGroup.LayoutParams params) {
		if (getChildCount() >= 2) {
			throw new IllegalStateException(
				"TestScrollView can host only two direct children");
		}

		super.addView(child, params);
	}

	@Override public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (getChildCount() >= 2) {
			throw new IllegalStateException(
				"TestScrollView can host only two direct children");
		}

		super.addView(child, index, params);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An unspecified height cannot be grown by the header, so the plain measurement stands.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			//Can't measure infinitely
			return;
		}

		// Needs at least one child. Own height becomes visible height plus header height, e.g.
		// 1000 + 200 = 1200, so home fills the view once the header is scrolled away.
		View child = getChildAt(0);
		int height = child.getMeasuredHeight();
		int width = getMeasuredWidth();
		int homeheight = getMeasuredHeight();
		headerHeight = height;
		setMeasuredDimension(width, homeheight + height);
	}

	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View header = getChildAt(0);
		int headerHeight = header.getMeasuredHeight();
		// Children are placed in this view's own coordinates, not the parent's.
		header.layout(0, 0, r - l, headerHeight);

		View home = getChildAt(1);
		home.layout(0, headerHeight, r - l, getMeasuredHeight());

		int oldScrollY = getScrollY();

		// Keeps scrollY within 0..header height, e.g. 300 with a new 200 px header becomes 200.
		if (oldScrollY > headerHeight) {
			oldScrollY = headerHeight;
		} else if (oldScrollY < 0) {
			oldScrollY = 0;
		}

		scrollTo(getScrollX(), oldScrollY);
	}

	private void ensureVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	/**
	* Release the velocity tracker
	*/
	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private int getScrollRange() {
		return headerHeight;
	}

	public void setContent(View content) {
		this.content = content;
	}

	private boolean canContentScrollUp() {
		return canViewScrollUp(content);
	}

	/**
	 * Checked in this order: ViewPager, AdapterView, ScrollView, ScrollableChild, other ViewGroup.
	 * A ViewPager is only asked through a current page that implements ScrollableChild, otherwise
	 * it reports false. An AdapterView showing position 0 counts as at the top, even when that
	 * item is partly scrolled off.
	 */
	private boolean canViewScrollUp(View v) {
		if (v instanceof ViewPager) {
			ViewPager viewPager = (ViewPager) v;
			int current = viewPager.getCurrentItem();
			PagerAdapter adapter = viewPager.getAdapter();
			if (adapter instanceof FragmentPagerAdapter) {
				FragmentPagerAdapter fragmentAdapter = (FragmentPagerAdapter) adapter;
				Fragment fragment = fragmentAdapter.getItem(current);
				if (fragment instanceof ScrollableChild) {
					return ((ScrollableChild) fragment).canScrollUp();
				}
			}
		} else if (v instanceof AdapterView<?>) {
			AdapterView<?> view = (AdapterView<?>) v;
			return view.getFirstVisiblePosition() != 0;
		} else if (v instanceof ScrollView) {
			return ((ScrollView) v).getScrollY() != 0;
		} else if (v instanceof ScrollableChild) {
			return ((ScrollableChild) v).canScrollUp();
		} else if (v instanceof ViewGroup) {
			// A plain group can scroll up if any descendant can, searched depth first.
			ViewGroup p = (ViewGroup) v;
			for (int c = 0; c < p.getChildCount(); c++) {
				View child = p.getChildAt(c);
				if (canViewScrollUp(child)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override public boolean onInterceptTouchEvent(MotionEvent ev) {
		/*
		* This method JUST determines whether we want to intercept the motion.
		* If we return true, onTouchEvent will be called and we do the actual
		* scrolling there.
		*/

		/*
		* Shortcut the most recurring case: the user is in the dragging
		* state and he is moving his finger. We want to intercept this motion.
		*/
		final int action = ev.getAction();
		// Once dragging, every move is taken without further checks.
		if ((action == MotionEvent.ACTION_MOVE) && (isDragging)) {
			return true;
		}

		int currentScrollY = this.getScrollY();
		boolean headerVisible = true;

		// With scrollY 0 the height check cannot pass, so headerVisible ends false only when there
		// is no child 0.
		if (currentScrollY == 0) {
			headerVisible = false;
			View child = getChildAt(0);
			if (child != null) {
				headerVisible = true;
				int childHeight = child.getHeight();
				if (getScrollY() > childHeight) {
					headerVisible = false;
				}
			}
		}

		// Leave the event to the children when there is no header to scroll
		if (!headerVisible) {
			return false;
		}

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				/*
				* Start dragging once the move exceeds the touch slop.
				*/
				final int pointerId = this.activePointerId;

				// A move without a recorded DOWN has no pointer to follow and is ignored.
				if (pointerId != INVALID_POINTER) {
					final int pointerIndex = ev.findPointerIndex(pointerId);
					if (pointerIndex == -1) {
						Log.e(TAG, "Invalid pointerId=" + pointerId + " in onInterceptTouchEvent");
						break;
					}

					final int y = (int) ev.getY(pointerIndex);
					int scrollY = getScrollY();

					/**
					 * Ignore motion if we're at boundary and trying to push
					 * further beyond, otherwise we cause an overscroll state.
					 */
					// Header fully shown and moving down
					if ((scrollY == 0) && (lastMotionY < y)) {
						break;
					} else if (scrollY == getScrollRange()) { // Header fully scrolled away

						// Moving up, or moving down while the inner view can still scroll up
						if ((lastMotionY > y) || ((lastMotionY < y) && canContentScrollUp())) {
							break;
						}
					}

					// Example: slop 16 and a 20 px move starts a drag. lastMotionY is reset here
					// so onTouchEvent measures from this point.
					if (Math.abs(y - lastMotionY) > touchSlop) {
						isDragging = true;
						lastMotionY = y;
						ensureVelocityTracker();
						velocityTracker.addMovement(ev);

						final ViewParent parent = getParent();
						if (parent != null) {
							// Stops ancestors from taking the gesture once this view has claimed
							// it.
							parent.requestDisallowInterceptTouchEvent(true);
						}
					}
				}

				break;
			}

			case MotionEvent.ACTION_DOWN: {
				final int y = (int) ev.getY();
				final int x = (int) ev.getX();

				// Only intercept touches that start on a child
				boolean inBounds = false;
				if (getChildCount() > 1) {
					final int scrollY = getScrollY();
					final View header = getChildAt(0);
					final View home = getChildAt(1);

					// Child bounds are in content coordinates, so scrollY is subtracted. Example:
					// header 0..200 with scrollY 150 covers -150..50 on screen.
					inBounds = (y >= header.getTop() - scrollY)
						&& (y < header.getBottom() - scrollY)
						&& (x >= header.getLeft())
						&& (x < header.getRight());
					inBounds = inBounds || (y >= home.getTop() - scrollY)
						&& (y < home.getBottom() - scrollY)
						&& (x >= home.getLeft()) && (x < home.getRight());
				}
				// A touch outside both children ends any drag and is left alone.
				if (!inBounds) {
					isDragging = false;
					recycleVelocityTracker();
					break;
				}

				/*
				* Remember location of down touch. ACTION_DOWN always refers to
				* pointer index 0.
				*/
				lastMotionY = y;
				activePointerId = ev.getPointerId(0);

				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				} else {
					velocityTracker.clear();
				}
				velocityTracker.addMovement(ev);

				/*
				* If being flinged and user touches the screen, initiate drag;
				* otherwise don't.  scroller.isFinished() should be false when
				* being flinged.
				*/
				isDragging = !scroller.isFinished();

				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				/* Release the drag */
				isDragging = false;
				activePointerId = INVALID_POINTER;
				recycleVelocityTracker();
				if (scroller.springBack(getScrollX(), getScrollY(), 0,
					getScrollRange())) {
					ViewCompat.postInvalidateOnAnimation(this);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				break;
		}

		/*
		* The only time we want to intercept motion events is if we are in the
		* drag mode.
		*/
		return isDragging;
	}

	@Override public boolean onTouchEvent(MotionEvent ev) {

		// Every event, including DOWN, feeds the velocity used at release.
		ensureVelocityTracker();
		this.velocityTracker.addMovement(ev);

		final int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// With no children there is nothing to scroll, so the gesture is refused.
				if (getChildCount() == 0) {
					return false;
				}
				isDragging = !scroller.isFinished();

				// If we're dragging, claim all subsequent events
				if (isDragging) {
					final ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}

				/*
				* If being flinged and user touches, stop the fling. isFinished
				* will be false if being flinged.
				*/
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}

				// Remember where the motion event started
				lastMotionY = (int) ev.getY();
				activePointerId = ev.getPointerId(0);
				break;
			case MotionEvent.ACTION_MOVE:
				final int activePointerIndex = ev
					.findPointerIndex(activePointerId);
				if (activePointerIndex == -1) {
					Log.e(TAG, "Invalid pointerId=" + activePointerId
						+ " in onTouchEvent");
					break;
				}

				final int y = (int) ev.getY(activePointerIndex);
				// Header hidden: upward moves and downward moves the content can absorb are not
				// handled here.
				if (getScrollY() == getScrollRange()) {
					/* in top of list view */
					if (lastMotionY > y) {
						return false;
					} else if (lastMotionY < y) {
						if (canContentScrollUp()) {
							return false;
						}
					}
				}
				int deltaY = lastMotionY - y;
				if (!isDragging && Math.abs(deltaY) > touchSlop) {
					final ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
					isDragging = true;
					// Takes the slop off the first step so the content does not jump. Example:
					// delta 20 with slop 16 scrolls 4 px.
					if (deltaY > 0) {
						deltaY -= touchSlop;
					} else {
						deltaY += touchSlop;
					}
				}
				if (isDragging) {
					// Scroll to follow the motion event
					lastMotionY = y;

					final int range = getScrollRange();

					// Touch scrolling is clamped to 0..range plus overscrollDistance. A true
					// result means the scroll hit that limit, and the stale velocity is dropped so
					// release does not fling into it.
					if (overScrollBy(0, deltaY, 0, getScrollY(), 0,
						range, 0, overscrollDistance, true)) {
						// Break our velocity if we hit a scroll barrier.
						velocityTracker.clear();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isDragging) {
					// Velocity in pixels per second, capped at maxFlingVelocity.
					velocityTracker.computeCurrentVelocity(1000,
						maxFlingVelocity);
					int initialVelocity = (int) velocityTracker
						.getYVelocity(activePointerId);

					if (getChildCount() > 0) {
						if ((Math.abs(initialVelocity) > minFlingVelocity)) {
							if (getChildCount() > 0) {
								int height = getHeight() - bottomInset
									- topInset;
								// Negated because a downward finger speed must lower scrollY.
								scroller.fling(getScrollX(), getScrollY(), 0, -initialVelocity,
									0, getScrollRange(), 0, height / 2);

								ViewCompat.postInvalidateOnAnimation(this);
							}
						} else if (scroller.springBack(getScrollX(), getScrollY(), 0,
							getScrollRange())) {
							ViewCompat.postInvalidateOnAnimation(this);
						}
					}

					activePointerId = INVALID_POINTER;
					endDrag();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (isDragging && getChildCount() > 0) {
					if (scroller.springBack(getScrollX(), getScrollY(), 0,
						getScrollRange())) {
						ViewCompat.postInvalidateOnAnimation(this);
					}
					activePointerId = INVALID_POINTER;
					endDrag();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = ev.getActionIndex();
				// A new pointer takes over, and later deltas are measured from it.
				lastMotionY = (int) ev.getY(index);
				activePointerId = ev.getPointerId(index);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				// Re-reads the position of whichever pointer is now active, so the next delta does
				// not jump.
				lastMotionY = (int) ev.getY(ev.findPointerIndex(activePointerId));
				break;
		}
		return true;
	}

	/**
	* Ends a dragging operation.
	*/
	private void endDrag() {
		isDragging = false;
		recycleVelocityTracker();
	}

	/**
	* Called when ACTION_POINTER_UP is detected. This updates the state bases
	* on the index of the pointer that has gone up.
	*/
	private void onSecondaryPointerUp(MotionEvent ev) {
		// The index of the pointer that went up is packed into the action bits.
		final int index = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
			>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(index);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new active pointer
			// and adjust accordingly.
			final int newPointerIndex = index == 0 ? 1 : 0;
			lastMotionY = (int) ev.getY(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				// Samples from the departed pointer would skew the next fling.
				velocityTracker.clear();
			}
		}
	}

	/**
	* Advances a running fling or spring-back.
	*/
	@Override public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.scrollerX.currentPosition;
			int y = scroller.scrollerY.currentPosition;

			if ((oldX != x) || (oldY != y)) {
				final int range = getScrollRange();

				// Animated steps may pass the range by up to overflingDistance, and they are not
				// treated as touch input.
				overScrollBy(x - oldX, y - oldY, oldX, oldY, 0, range,
					0, overflingDistance, false);
				onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);
			}

			if (!awakenScrollBars()) {
				// Keep on drawing until the animation has finished.
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}
	}

	@Override protected void onOverScrolled(int scrollX, int scrollY,
		boolean clampedX, boolean clampedY) {

		// Treat animating scrolls differently.
		if (!scroller.isFinished()) {
			final int oldX = getScrollX();
			final int oldY = getScrollY();
			scrollTo(scrollX, oldY);
			scrollTo(oldX, scrollY);
			onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);

			if (clampedY) {
				scroller.springBack(getScrollX(), getScrollY(), 0,
					getScrollRange());
			}
		} else {
			// Touch-driven scrolls are applied directly.
			super.scrollTo(scrollX, scrollY);
		}

		awakenScrollBars();
	}
}
