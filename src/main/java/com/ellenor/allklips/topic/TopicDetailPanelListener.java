/*
 * Keeps the two icons in an expandable panel's handle matched to its state. After collapsing, only
 * the expand icon shows; after expanding, only the collapse icon shows.
 */
package com.ellenor.allklips.topic;

import android.view.View;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.ExpandablePanel;

final class TopicDetailPanelListener implements ExpandablePanel.OnExpandListener {
    final TopicDetailBasicFragment fragment;

    TopicDetailPanelListener(TopicDetailBasicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCollapse(View handle) {
        // GONE rather than INVISIBLE, so the hidden icon takes up no space in the handle.
        ViewUtils.findViewById2(handle, R.id.img_expand).setVisibility(View.VISIBLE);
        ViewUtils.findViewById2(handle, R.id.img_collapse).setVisibility(View.GONE);
    }

    @Override
    public final void onExpand(View handle) {
        // The same pair of calls as onCollapse, with the visibilities swapped.
        ViewUtils.findViewById2(handle, R.id.img_expand).setVisibility(View.GONE);
        ViewUtils.findViewById2(handle, R.id.img_collapse).setVisibility(View.VISIBLE);
    }
}
