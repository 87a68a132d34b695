/*
 * Builds one featured panel: a titled section with a "more" button and a row with a fixed number
 * of item slots. createView inflates the layout chosen by getLayoutId, wires the more button to
 * openList through onClick, styles the title through styleTitle, then fills slots with
 * createItemView and pads the rest with blank views. Subclasses supply the item views and the list
 * screen, and may override the layout and title hooks. The protected fields are shared with
 * subclasses and with the click listeners.
 */
package com.ellenor.allklips.featured;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.ViewUtils;

import java.util.List;

public abstract class FeaturedAdapter<E> implements View.OnClickListener {
    protected Activity activity;
    protected String title;
    protected List<E> items;
    /**
     * Number of slots built in the row: items fill them first, blank views fill the rest, and
     * extra items are not shown.
     */
    protected int minCount;
    protected LayoutInflater inflater;
    protected int itemMargin;

    protected FeaturedAdapter(Activity activity, String title, List<E> items, int minCount) {
        this.activity = activity;
        this.title = title;
        this.items = items;
        this.minCount = minCount;
        this.inflater = LayoutInflater.from(this.activity);
        // Pixel margin applied to both the left and right side of every slot.
        this.itemMargin = activity.getResources().getDimensionPixelSize(R.dimen.featured_item_margin);
    }

    @Override
    public void onClick(View v) {
        openList();
    }

    public View createView(ViewGroup container) {
        int layoutId = getLayoutId();
        View panelView = inflater.inflate(layoutId, container, false);

        View showBtn = ViewUtils.findViewById2(panelView, R.id.btn_more);
        if (showBtn != null) {
            showBtn.setOnClickListener(this);
        }

        TextView titleView = ViewUtils.findViewById2(panelView, R.id.txt_title);
        if (titleView != null) {
            styleTitle(titleView);
        }

        // description
        TextView subTitleView = ViewUtils.findViewById2(panelView, R.id.txt_desc);
        if (subTitleView != null) {
            // The description line is hidden for every featured panel.
            subTitleView.setVisibility(View.GONE);
        }

        // container of items
        ViewGroup itemsGroup = ViewUtils.findViewById2(panelView, R.id.pnl_featured_content);

        // build items
        int itemCount = items.size();
        int emptyViewCount = 0;
        // The slot count is forced to minCount: with 3 items and minCount 5, 3 item views and 2
        // blank views are added; with 7 items and minCount 5, only the first 5 items get views.
        if (itemCount < minCount) {
            emptyViewCount = minCount - itemCount;
        } else {
            itemCount = minCount;
        }

        for (int i = 0; i < itemCount; i++) {
            View itemView = createItemView(itemsGroup, items.get(i));
            itemsGroup.addView(itemView, createItemLayoutParams());
        }
        if (emptyViewCount > 0) {
            for (int i = 0; i < emptyViewCount; i++) {
                View emptyView = new View(activity);
                itemsGroup.addView(emptyView, createItemLayoutParams());
            }
        }

        return panelView;
    }

    abstract View createItemView(ViewGroup container, E item);

    abstract void openList();

    private ViewGroup.LayoutParams createItemLayoutParams() {
        // Width 0 with weight 1 gives every slot, blank or filled, an equal share of the row's
        // width, so padding keeps items the same width however few exist.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.rightMargin = params.leftMargin = itemMargin;
        return params;
    }

    protected int getLayoutId() {
        return R.layout.pnl_featured_default;
    }

    protected void styleTitle(TextView titleView) {
        int titleRes = FeaturedTitles.getTitleRes(title);
        // 0 means no resource for this title, so the layout's own title text is left in place.
        if (titleRes != 0) {
            titleView.setText(titleRes);
        }
    }

}
