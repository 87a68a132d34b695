/*
 * Builds a featured topic panel over a background image: the cover of the first topic fills the
 * panel behind a half-transparent black filter, and the title and topic names are white so they
 * read against it. It uses its own panel layout, while the tiles share the plain topic tile
 * layout. Tapping a tile's photo opens that topic through TopicBgClickListener, and the more
 * button opens the featured topic list.
 */
package com.ellenor.allklips.featured;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.RoundedImageView;
import com.ellenor.allklips.topic.FeaturedTopic;

import java.util.List;

public final class FeaturedTopicBgAdapter extends FeaturedAdapter<FeaturedTopic> {

    @Override
    final void openList() {
        ActivityNavigator.startActivity(activity, FeaturedTopicListActivity.createIntent(activity, title));
    }

    public FeaturedTopicBgAdapter(Activity activity, String title, List<FeaturedTopic> items, int minCount) {
        super(activity, title, items, minCount);
    }

    @Override
    protected final int getLayoutId() {
        // Panel layout that holds the background image view.
        return R.layout.pnl_featured_with_bg;
    }

    @Override
    protected final void styleTitle(TextView titleView) {
        // The base sets the title text first; only the color is changed here.
        super.styleTitle(titleView);
        titleView.setTextColor(Color.WHITE);
    }

    @Override
    public final View createView(ViewGroup container) {
        View panelView = super.createView(container);

        // With no items, no background image is loaded and no filter is applied.
        if (items != null && items.size() > 0) {
            ImageView backgroundView = ViewUtils.findViewById2(panelView, R.id.img_background);
            FeaturedTopic topic = items.get(0);
            // A null first item skips the image load, but the darkening filter below is still
            // applied.
            if (topic != null) {
                Glide.with(activity).load(topic.getCoverImage())
                        .centerCrop().into(backgroundView);
            }

            // Darkens the cover so the white title and names stay readable.
            backgroundView.setColorFilter(activity.getResources().getColor(R.color.black_half_transparent));
        }

        return panelView;
    }

    @Override
    final View createItemView(ViewGroup container, FeaturedTopic topic) {
        View itemView = inflater.inflate(R.layout.pnl_featured_topic_item, container, false);

        // photo
        RoundedImageView photoView = ViewUtils.findViewById2(itemView, R.id.img_photo);
        // Square photo, as in the plain topic panel.
        photoView.setHeightRatio(1d);
        Glide.with(activity).load(topic.getPortraitImage())
                .centerCrop().into(photoView);

        // name
        TextView nameView = ViewUtils.findViewById2(itemView, R.id.txt_name);
        nameView.setText(topic.name);
        nameView.setTextColor(Color.WHITE);
        photoView.setOnClickListener(new TopicBgClickListener(this, topic));

        return itemView;
    }

}
