/*
 * Array adapter that shows each topic as a square portrait, its name and a following mark that can
 * be hidden. A row is inflated from lsi_topic_item only when no recycled view is given. When the
 * item is non-null, every field in the row is set on each call, so a recycled row never keeps the
 * last topic's content.
 */
package com.ellenor.allklips.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.ArrayAdapterBase;

public final class TopicListAdapter extends ArrayAdapterBase<Topic> {
    private LayoutInflater inflater;
    /**
     * When true, the following mark never shows, whatever the subscription state.
     */
    private boolean hideFollowingIcon;

    public TopicListAdapter(Context context, boolean hideFollowingIcon) {
        super(context);
        this.hideFollowingIcon = hideFollowingIcon;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without attaching to the parent, because the list view adds the row itself.
        View root = convertView != null ? convertView : inflater.inflate(R.layout.lsi_topic_item,
                parent, false);
        Topic topic = getItem(position);

        // A null item leaves the row as it was inflated or recycled.
        if (topic != null) {
            DynamicHeightImageView portrait = ViewUtils.findViewById2(root,
                    R.id.img_avatar);
            // A ratio of 1.0 makes the portrait as tall as it is wide, and centerCrop fills that
            // square.
            portrait.setHeightRatio(1.0);
            Glide.with(getContext()).load(topic.getPortraitImage()).centerCrop()
                    .into(portrait);
            ViewUtils.setText(root, R.id.txt_name, topic.getName());

            View markFollowing = ViewUtils.findViewById2(root, R.id.img_following);
            // Both branches set the visibility, because a recycled row may still show the mark
            // from an earlier topic.
            if (!hideFollowingIcon && AuthManager.getInstance().isSubscribed(topic.getId())) {
                markFollowing.setVisibility(View.VISIBLE);
            } else {
                markFollowing.setVisibility(View.GONE);
            }
        }

        return root;
    }
}
