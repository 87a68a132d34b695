/*
 * Scroll physics kept as two independent Axis objects driven by the owning view's frame loop.
 * fling and springBack set mode and start each axis, computeScrollOffset advances both to the same
 * animation time, and the view reads currentPosition and velocity after it. A fling that ends or
 * passes its overshoot limit turns itself into a 250 ms spring back, so the same per-frame call
 * covers the whole gesture.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.view.animation.AnimationUtils;

/**
 * Two-axis scroller behind FullScrollView and HeaderScrollView. It runs smooth scrolls, flings that
 * slow down at a constant rate and may overshoot an edge by a bounded distance, and spring backs
 * into range. Each axis runs on its own; the view reads each axis' currentPosition after
 * computeScrollOffset.
 */
final class FlingScroller {
    /**
     * Duration of a smooth scroll and of a spring back, in milliseconds.
     */
    private static final int SCROLL_DURATION = 250;

    /**
     * How fast a fling slows down, in dp per second squared.
     */
    private static final float DECELERATION_DP = 2000f;

    /**
     * 0 while a smooth scroll runs, 1 while a fling or a spring back runs.
     */
    int mode;
    final Axis scrollerX;
    final Axis scrollerY;

    FlingScroller(Context context) {
        // Converted to pixels once: at density 3.0 flings slow by 6000 px/s².
        float deceleration = DECELERATION_DP * context.getResources().getDisplayMetrics().density;
        scrollerX = new Axis(deceleration);
        scrollerY = new Axis(deceleration);
    }

    boolean isFinished() {
        return scrollerX.finished && scrollerY.finished;
    }

    /**
     * Stops both axes where they are going, without another frame.
     */
    void abortAnimation() {
        scrollerX.finish();
        scrollerY.finish();
    }

    /**
     * Moves both axes to the current animation time. Returns false once both have finished.
     */
    boolean computeScrollOffset() {
        if (isFinished()) {
            return false;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        scrollerX.update(now);
        scrollerY.update(now);
        return true;
    }

    /**
     * Current speed of the combined motion, in pixels per second.
     */
    float getCurrVelocity() {
        // Axis speeds of 300 and 400 px/s give 500 px/s.
        return (float) Math.hypot(scrollerX.velocity, scrollerY.velocity);
    }

    /**
     * Brings each axis that is out of 0..range back to the nearest edge. Returns true when either
     * axis has to move.
     */
    boolean springBack(int x, int y, int rangeX, int rangeY) {
        mode = 1;
        boolean springX = scrollerX.springBack(x, 0, rangeX);
        // Both axes are started before combining, so neither is skipped when the other already
        // springs.
        boolean springY = scrollerY.springBack(y, 0, rangeY);
        return springX || springY;
    }

    /**
     * Flings each axis within 0..max; the motion may run past an edge by at most over before it
     * springs back.
     */
    void fling(int startX, int startY, int velocityX, int velocityY, int maxX, int maxY,
            int overX, int overY) {
        mode = 1;
        scrollerX.fling(startX, velocityX, maxX, overX);
        scrollerY.fling(startY, velocityY, maxY, overY);
    }

    /**
     * One axis: a timed move from start to finalPosition (smooth scroll, spring back) or a fling
     * that slows down at a constant rate.
     */
    static final class Axis {
        private static final int MOVE = 0;
        private static final int FLING = 1;

        int currentPosition;
        boolean finished = true;
        /**
         * Signed speed in pixels per second.
         */
        float velocity;

        private final float deceleration;
        private int state;
        private int start;
        private int finalPosition;
        private int min;
        private int max;
        private int over;
        private float startVelocity;
        private long startTime;
        private int duration;

        Axis(float deceleration) {
            this.deceleration = deceleration;
        }

        void startScroll(int start, int delta) {
            move(start, start + delta);
        }

        /**
         * Called when a fling has run into the edge of 0..range: the fling turns into a spring
         * back to that edge.
         */
        void notifyEdgeReached(int position, int range) {
            // Ignored while the axis is idle or running a timed move, so a spring back is not
            // restarted.
            if (!finished && state == FLING) {
                springBack(position, 0, range);
            }
        }

        boolean springBack(int start, int min, int max) {
            // Assumes no motion, then starts a 250 ms move only when start lies outside min..max;
            // start -30 with min 0 moves to 0 and returns true, start 40 with max 100 stays
            // finished and returns false.
            finished = true;
            velocity = 0;
            currentPosition = start;
            finalPosition = start;
            if (start < min) {
                move(start, min);
            } else if (start > max) {
                move(start, max);
            }
            return !finished;
        }

        void fling(int start, int velocity, int max, int over) {
            this.min = 0;
            this.max = max;
            this.over = over;
            // A zero speed or a start already out of range skips the fling and only springs back.
            if (velocity == 0 || start < 0 || start > max) {
                springBack(start, 0, max);
                return;
            }
            state = FLING;
            this.start = start;
            currentPosition = start;
            startVelocity = velocity;
            this.velocity = velocity;
            // At 3000 px/s and 6000 px/s² the fling lasts 500 ms and would travel 3000²/12000 =
            // 750 px before stopping.
            duration = (int) (1000 * Math.abs(velocity) / deceleration);
            float distance = Math.signum(velocity) * velocity * velocity / (2 * deceleration);
            finalPosition = start + Math.round(distance);
            startTime = AnimationUtils.currentAnimationTimeMillis();
            finished = false;
        }

        void finish() {
            currentPosition = finalPosition;
            velocity = 0;
            finished = true;
        }

        private void move(int from, int to) {
            state = MOVE;
            start = from;
            currentPosition = from;
            finalPosition = to;
            velocity = 0;
            duration = SCROLL_DURATION;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            // A move of zero length is finished at once.
            finished = from == to;
        }

        void update(long now) {
            if (finished) {
                return;
            }
            long elapsed = now - startTime;
            if (state == FLING) {
                // Time is capped at the duration so the position never runs back after the speed
                // reaches zero.
                float t = Math.min(elapsed, duration) / 1000f;
                float sign = Math.signum(startVelocity);
                velocity = startVelocity - sign * deceleration * t;
                // Constant deceleration: at 3000 px/s and 6000 px/s², after 250 ms the speed is
                // 1500 px/s and the axis is 563 px from start.
                currentPosition = start + Math.round(startVelocity * t - sign * deceleration * t * t / 2);
                if (currentPosition < min - over || currentPosition > max + over) {
                    // Past the allowed overshoot: stop there and come back.
                    currentPosition = Math.max(min - over, Math.min(currentPosition, max + over));
                    springBack(currentPosition, min, max);
                } else if (elapsed >= duration) {
                    // When the fling runs out inside the range, springBack just marks the axis
                    // finished at that spot.
                    springBack(currentPosition, min, max);
                }
            } else if (elapsed >= duration) {
                finish();
            } else {
                // Eases out: fast at first, slowing to a stop at finalPosition.
                float t = elapsed / (float) duration;
                int distance = finalPosition - start;
                // Quadratic ease-out: halfway through the time, 75% of the distance is covered.
                currentPosition = start + Math.round(distance * (1 - (1 - t) * (1 - t)));
                // Derivative of that curve in px per second: a 100 px move over 250 ms starts at
                // 800 px/s and ends at 0.
                velocity = distance * 2 * (1 - t) * 1000f / duration;
            }
        }
    }
}
