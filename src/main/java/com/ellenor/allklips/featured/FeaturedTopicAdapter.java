/*
 * Fills a featured panel on a white background with topic tiles, each a square portrait with the
 * topic name, and opens the featured topic list from the more button. Tapping a tile's photo opens
 * that topic's detail screen through TopicClickListener.
 */
package com.ellenor.allklips.featured;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.RoundedImageView;
import com.ellenor.allklips.topic.FeaturedTopic;

import java.util.List;

public final class FeaturedTopicAdapter extends FeaturedAdapter<FeaturedTopic> {

    @Override
    final void openList() {
        // The list screen is keyed by the panel title.
        ActivityNavigator.startActivity(activity, FeaturedTopicListActivity.createIntent(activity, title));
    }

    public FeaturedTopicAdapter(Activity activity, String title, List<FeaturedTopic> items, int minCount) {
        super(activity, title, items, minCount);
    }

    @Override
    public final View createView(ViewGroup container) {
        View panelView = super.createView(container);
        // Set after the base class has built the panel, so it replaces the background from the
        // default layout.
        panelView.setBackgroundColor(Color.WHITE);

        return panelView;
    }

    @Override
    final View createItemView(ViewGroup container, FeaturedTopic topic) {
        // Inflated without a parent, so the tile's size comes from the layout params the base
        // class passes to addView.
        View itemView = inflater.inflate(R.layout.pnl_featured_topic_item, null);

        // photo
        RoundedImageView photoView = ViewUtils.findViewById2(itemView, R.id.img_photo);
        // A ratio of 1 makes the photo square.
        photoView.setHeightRatio(1d);
        Glide.with(activity).load(topic.getPortraitImage())
                .centerCrop().into(photoView);

        // name
        TextView nameView = ViewUtils.findViewById2(itemView, R.id.txt_name);
        nameView.setText(topic.name);
        // Only the photo is clickable; the name is not.
        photoView.setOnClickListener(new TopicClickListener(this, topic));

        return itemView;
    }
}
