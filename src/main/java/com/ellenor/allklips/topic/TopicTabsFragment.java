/*
 * Tabbed topic pager whose tab strip is a header placed by the host, not part of this fragment's
 * own layout. The strip is inflated separately and handed to a selection listener, and a
 * HeaderScrollListener on the quick-return scroller carries the host's scroll callback. The
 * listener and the callback may arrive before the views exist, so each is held until its view is
 * created. The pager adapter gives each primary page that scroll listener as its touch listener.
 */
package com.ellenor.allklips.topic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.ScrollHost;
import com.ellenor.allklips.common.app.TouchListenable;
import com.ellenor.allklips.common.app.ViewSelectable;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.HeaderScrollListener;
import com.ellenor.allklips.common.widget.PagerScrollController;
import com.ellenor.allklips.common.widget.QuickReturnHeaderScrollView;

import java.util.List;

public class TopicTabsFragment extends TopicTabsBaseFragment implements ScrollHost, ViewSelectable {
    /**
     * Selection listener waiting for the tab strip; cleared once the strip is delivered or the
     * view is destroyed.
     */
    private ViewSelectable.ViewSelectionListener pendingCallback;
    /**
     * Last scroll callback from the host, kept so a HeaderScrollListener created later can receive
     * it.
     */
    private ScrollHost.ScrollCallback headerCallback;
    private HeaderScrollListener scrollList;

    public static TopicTabsFragment newInstance(String initCategoryKey) {
        TopicTabsFragment fragment = new TopicTabsFragment();
        Bundle args = new Bundle();
        // Settings go into arguments, which the framework keeps across recreation, unlike fields.
        args.putInt("displayOptions", 24);
        args.putString("initCategoryKey", initCategoryKey);
        args.putBoolean("isPickMode", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container for layout parameters but not attached or returned; the
        // host receives it through the selection listener.
        tabStrip = (PagerSlidingTabStrip) inflater.inflate(R.layout.pnl_tabs, container, false);
        if (attachHeader(tabStrip, pendingCallback)) {
            pendingCallback = null;
        }
        // Only this layout becomes the fragment's view.
        return inflater.inflate(R.layout.frg_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        scrollList = new HeaderScrollListener(getActivity());
        // Applies a callback that was set before the view existed.
        scrollList.scrollCallback = headerCallback;
        QuickReturnHeaderScrollView scroller = ViewUtils.findViewById2(view, R.id.pnl_quick_return_scroller);
        scroller.setOnHeaderScrollListener(scrollList);
        bindHeader(view);
    }

    @Override
    protected final PagerAdapter createAdapter() {
        // The HeaderScrollListener that the scroller reports to is also the controller handed to
        // each primary page.
        return new TopicTabsPagerAdapter(getChildFragmentManager(), getTabs(), scrollList);
    }

    @Override
    public final void setScrollCallback(ScrollHost.ScrollCallback headerCallback) {
        this.headerCallback = headerCallback;
        // Before onViewCreated there is no listener yet; the field above carries the callback
        // until then.
        if (scrollList != null) {
            scrollList.scrollCallback = headerCallback;
        }
    }

    @Override
    public final void setSelectionListener(ViewSelectable.ViewSelectionListener callback) {
        // Delivered now if the strip exists; otherwise kept until onCreateView inflates it, and a
        // later call replaces an earlier pending listener.
        if (attachHeader(tabStrip, callback)) {
            // Immediately notified
        } else {
            // Set as pending listener
            pendingCallback = callback;
        }
    }

    /**
     * Returns true only when both the listener and the header are non-null, after calling
     * onSelected synchronously.
     */
    private static boolean attachHeader(View header, ViewSelectable.ViewSelectionListener listener) {
        boolean success = false;
        if (listener != null) {
            if (header != null) {
                success = true;
                listener.onSelected(header);
            }
        }
        return success;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the strip and pending listener dropped, a listener set after this point waits for
        // the next onCreateView.
        tabStrip = null;
        pendingCallback = null;
    }

    private static final class TopicTabsPagerAdapter extends TopicTabsBaseFragment.TabPagerAdapter {
        private PagerScrollController headerScroller;

        TopicTabsPagerAdapter(FragmentManager fm, List<TopicTabsBaseFragment.TabInfo> list, PagerScrollController headerScroller) {
            super(fm, list);
            this.headerScroller = headerScroller;
        }

        @Override
        public final void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Runs each time a page becomes the primary item, so the visible page is the one whose
            // touches drive the header scroller.
            super.setPrimaryItem(container, position, object);
            if (object instanceof TouchListenable) {
                ((TouchListenable) object).setTouchListener(headerScroller);
            }
        }
    }
}
