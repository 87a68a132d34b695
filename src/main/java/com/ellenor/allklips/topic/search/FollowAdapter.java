/*
 * Binds search-result topics to list rows, showing each topic's thumbnail and name and, when the
 * adapter is built with following set, a follow toggle. The constructor creates one check
 * listener, and every row shares it. Each toggle's tag holds its topic id, so the listener and
 * FollowCallback can tell which topic a recycled row currently shows. bindFollowButton sets the
 * checked state without firing that listener and keeps the accessibility description in step.
 */
package com.ellenor.allklips.topic.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.ArrayAdapterBase;

public final class FollowAdapter extends ArrayAdapterBase<Topic> {
    /**
     * Shared by all rows and reused by FollowCallback when it rebinds a button after a request.
     */
    CompoundButton.OnCheckedChangeListener listener;
    private String followDesc;
    private String unfollowDesc;
    /**
     * When false, rows hide the follow toggle and no subscription state is read.
     */
    private boolean following;

    public FollowAdapter(Context context, boolean following) {
        super(context);

        this.following = following;
        this.listener = FollowCheckListener.create(this);
        this.followDesc = context.getString(R.string.desc_follow);
        this.unfollowDesc = context.getString(R.string.desc_unfollow);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);

        Topic top = getItem(position);
        ImageView imgAvatar = ViewUtils.findViewById2(convertView, R.id.img_avatar);
        Glide.with(getContext()).load(top.getThumbnail()).crossFade().into(imgAvatar);

        ViewUtils.setText(convertView, R.id.txt_name, top.getName());

        CompoundButton btnFollow = ViewUtils.findViewById2(convertView, R.id.btn_follow);
        if (!following) {
            btnFollow.setVisibility(View.GONE);
        } else {
            String topId = top.getId();
            btnFollow.setVisibility(View.VISIBLE);
            // Re-enabled here because the listener disables the button while a request is pending,
            // and a recycled row may still carry that disabled state.
            btnFollow.setEnabled(true);
            this.bindFollowButton(btnFollow, AuthManager.getInstance().isSubscribed(topId), this.listener);
            btnFollow.setTag(topId);
        }

        return convertView;
    }

    final void bindFollowButton(CompoundButton button, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        // Detaching first keeps setChecked from firing the listener, which would otherwise send a
        // subscribe or unsubscribe request merely for displaying a row.
        button.setOnCheckedChangeListener(null);
        button.setChecked(isChecked);
        button.setOnCheckedChangeListener(listener);

        updateDescription(button, isChecked);
    }

    final void updateDescription(CompoundButton button, boolean isChecked) {
        String desc = isChecked ? this.unfollowDesc : this.followDesc;
        button.setContentDescription(desc);
    }
}
