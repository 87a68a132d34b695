/*
 * Base activity that finds a toolbar, either alone or inside a header bar panel, installs it as
 * the support action bar with the theme's display options, and slides it back into view with a
 * translation animation. Views are remembered by resource id, with 0 meaning absent, and looked up
 * again on each use. Sub-headers are extra children placed after the toolbar inside the header
 * bar. updateActionBar cancels any running hide run and reverses from the view's current
 * translation.
 */
package com.ellenor.allklips.common.app;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.ThemeUtils;
import com.ellenor.allklips.common.util.ViewUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Base activity to support toolbar presence and animated showing of the toolbar.
 */
public class ToolbarActivity extends BaseActivity {
    /**
     * Lets a scroll hide the toolbar; on unless a scroll callback's setHideOnScroll turns it off.
     */
    public boolean hideOnScroll = true;

    private int toolbarId;
    private int headerBarId;

    ToolbarAnimator showAnimator, hideAnimator;
    /**
     * A show run starts at -toolbarOffset, and the offset is then reset to 0. actionBarSize is the
     * theme's action bar height in pixels, or 0. touchSlop is the scaled touch slop.
     */
    int toolbarOffset, touchSlop, actionBarSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue typedValue = ThemeUtils.resolveAttribute(getTheme(), R.attr.actionBarSize);
        // Only a dimension attribute is converted; any other type leaves the size at 0.
        actionBarSize = typedValue.type == TypedValue.TYPE_DIMENSION ? TypedValue.complexToDimensionPixelSize(typedValue.data, DimensionUtil.getDisplayMetrics()) : 0;
        touchSlop = ViewConfiguration.get(getApplication()).getScaledTouchSlop();
    }

    public final void setupToolbar() {
        Toolbar toolbar = ViewUtils.findViewById4(this, R.id.toolbar);
        if (toolbar != null) {
            // toolbarId stays 0 when the layout has no toolbar, and getToolbar then returns null.
            toolbarId = R.id.toolbar;
            applyToolbarStyle(toolbar);
        }
    }

    private void applyToolbarStyle(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Resources.Theme theme = getTheme();
            TypedValue value = ThemeUtils.resolveAttribute(theme, R.attr.actionBarStyle);
            boolean isResourceId = value != null && value.type == TypedValue.TYPE_REFERENCE;
            int resourceId = isResourceId ? value.resourceId : 0;

            // Display options come from the displayOptions attribute of the style that the theme's
            // actionBarStyle refers to. If actionBarStyle is not a reference, or the style lacks
            // displayOptions, the action bar keeps its defaults.
            if (resourceId != 0) {
                TypedArray arrayTheme = theme.obtainStyledAttributes(resourceId, new int[]{R.attr.displayOptions});
                if (arrayTheme != null) {
                    TypedValue temp = new TypedValue();
                    value = arrayTheme.getValue(0, temp) ? temp : null;
                    // The TypedArray is recycled once its value has been copied into temp.
                    arrayTheme.recycle();
                } else {
                    value = null;
                }
            } else {
                value = null;
            }
            if (value != null) {
                actionBar.setDisplayOptions(value.data);
            }
        }
    }

    public final void setupHeaderBar() {
        // headerBarId is set even when no toolbar is found, so getHeaderBarView and the sub-header
        // methods still reach the panel.
        headerBarId = R.id.pnl_headerbar;
        View contentView = ViewUtils.getContentView(this);
        ViewGroup header = contentView == null ? null
                : ObjectUtils.cast(contentView.findViewById(R.id.pnl_headerbar), ViewGroup.class);
        Toolbar toolbar = (Toolbar) ViewUtils.findOptionalView(header, R.id.toolbar);
        if (toolbar != null) {
            headerBarId = R.id.pnl_headerbar;
            toolbarId = R.id.toolbar;
            applyToolbarStyle(toolbar);
        }
    }

    public void addSubHeader(View subHeader) {
        if (subHeader != null) {
            ViewGroup headerBar = getHeaderBarView();
            if (headerBar != null) {
                headerBar.addView(subHeader);
            }
        }
    }

    public void replaceSubHeader(View subHeader) {
        if (subHeader != null) {
            ViewGroup headerBar = this.removeSubHeaders();
            if (headerBar != null) {
                headerBar.addView(subHeader);
            }
        }
    }

    public final ViewGroup removeSubHeaders() {
        ViewGroup headerBar = getHeaderBarView();
        if (headerBar != null) {
            // Children after the toolbar count as sub-headers. If the toolbar is not a child,
            // indexOfChild gives -1 and the start index 0 skips removal. For example, children
            // toolbar, A, B give start 1 and remove 2 views.
            int visibleChildrenIndex = headerBar.indexOfChild(getToolbar()) + 1;
            if (visibleChildrenIndex > 0) {
                int toBeRemoved = headerBar.getChildCount() - visibleChildrenIndex;
                if (toBeRemoved > 0) {
                    headerBar.removeViews(visibleChildrenIndex, toBeRemoved);
                }
            }
        }
        return headerBar;
    }

    /**
     * Returns whether a run was in progress. If it was, the run is cancelled and its animator
     * cleared, so isRunning turns false at once.
     */
    static boolean cancelAnimation(ToolbarAnimator animator) {
        final boolean running = animator != null && animator.isRunning();
        if (running) {
            if (animator.animator != null) {
                animator.animator.cancel();
                animator.animator = null;
            }
        }
        return running;
    }

    @Override
    public final void updateActionBar(boolean resume) {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) return;
        if (showAnimator == null) {
            showAnimator = new ToolbarAnimator();
        } else if (showAnimator.isRunning()) {
            return;
        }
        // For example, a toolbarOffset of 56 starts the animation at -56 and slides to 0.
        int y = -toolbarOffset;
        ViewGroup headerBar = getHeaderBarView();
        // With a header bar, the whole panel moves, sub-headers included; otherwise only the
        // toolbar moves.
        View animated = headerBar == null ? toolbar : headerBar;
        if (cancelAnimation(hideAnimator)) {
            // toolbar hides currently, inherit Y position to reverse direction
            y = (int) ViewHelper.getTranslationY(animated);
        } else if (toolbar.getVisibility() == View.VISIBLE && y == 0) {
            // A visible toolbar with no offset is already in place, so nothing is animated.
            return;
        }
        toolbar.setVisibility(View.VISIBLE);
        showAnimator.start(animated, y, 0);
        toolbarOffset = 0;
    }

    /**
     * Runs one translation animation at a time; animator is non-null only while it runs. The end
     * callback calls onHide and clears it, and the cancel callback marks the run as cancelled.
     */
    static class ToolbarAnimator implements Animator.AnimatorListener {
        ViewPropertyAnimator animator;
        private View view;
        private boolean cancelled;

        /**
         * The view jumps to startY at once and then animates to y, with this object receiving the
         * animation callbacks.
         */
        final void start(View animatedView, int startY, int y) {
            view = animatedView;
            cancelled = false;
            ViewHelper.setTranslationY(animatedView, startY);
            animator = ViewPropertyAnimator.animate(animatedView).translationY(y).setListener(this);
            animator.start();
        }

        final boolean isRunning() {
            return animator != null;
        }

        void onHide(View view, boolean cancelled) {
            // override me
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            // onHide runs before animator is cleared, so isRunning is still true inside it.
            onHide(view, cancelled);
            animator = null;
            view = null;
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public final void onAnimationStart(Animator animation) {
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
        }
    }

    public final Toolbar getToolbar() {
        return toolbarId != 0 ? ViewUtils.findViewById4(this, toolbarId) : null;
    }

    public final ViewGroup getHeaderBarView() {
        return this.headerBarId != 0 ? ViewUtils.findViewById4(this, this.headerBarId) : null;
    }
}
