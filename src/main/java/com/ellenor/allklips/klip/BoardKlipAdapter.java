/*
 * Shows klips as board rows that share KlipAdapter's view recycling but bind differently. Each row
 * gets a square picture, or a placeholder when none loads, plus the text, a single-line row of
 * topic tags, and view, comment and love counts. The base getView inflates lsi_klip_board through
 * getLayoutId and builds a BoardViewHolder through createViewHolder. initViews fills the extra
 * fields after the base ones, and bindItem casts the holder back, so these three overrides must
 * stay in step. getHeightRatio and getImageWidth feed the base loadPicture a 1:1 ratio and a
 * request width equal to the row height.
 */
package com.ellenor.allklips.klip;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.model.klip.EmbeddedTopic;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.FlowLayout;

public class BoardKlipAdapter extends KlipAdapter {

    /**
     * Pixel height of a board row, read once in the constructor and used as the image request
     * width so the square picture matches the row; zero falls back to the column width.
     */
    int itemHeight = 0;

    private int grayColor;

    public BoardKlipAdapter(Context context) {
        super(context);
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.board_list_item_height);
        grayColor = context.getResources().getColor(R.color.light_gray);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lsi_klip_board;
    }

    @Override
    protected void initViews(View convertView, ViewHolder holder) {
        // Base fields are filled first; the cast below holds only because createViewHolder returns
        // a BoardViewHolder.
        super.initViews(convertView, holder);

        BoardViewHolder bholder = (BoardViewHolder) holder;
        bholder.viewText = ViewUtils.findViewById2(convertView, R.id.txt_view);
        bholder.commentText = ViewUtils.findViewById2(convertView,
                R.id.txt_comment);
        bholder.topicsLayout = ViewUtils.findViewById2(convertView,
                R.id.pnl_topics);
    }

    @Override
    protected final boolean loadPicture(Klip klip, ViewHolder holder) {
        // Background and center crop are set before the base call, so a picture that does load
        // fills the square.
        holder.photo.setBackgroundColor(grayColor);
        holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final boolean bLoaded = super.loadPicture(klip, holder);
        // When nothing loads, the photo stays visible at a 1:1 ratio showing no_image, centered
        // without scaling up, so every board row keeps the same shape; the method still returns
        // false.
        if (!bLoaded) {
            holder.photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.photo.setHeightRatio(1d);
            holder.photo.setVisibility(View.VISIBLE);
            holder.photo.setImageResource(R.drawable.no_image);
        }

        return bLoaded;
    }

    @Override
    protected final void bindItem(Klip klip, ViewHolder baseHolder) {
        BoardViewHolder holder = (BoardViewHolder) baseHolder;
        loadPicture(klip, holder);
        bindAuthor(klip, holder);

        // Unlike the base bindItem, the text is always shown and the author panel never gets the
        // gradient, whether or not a picture loaded.
        ViewUtils.clearBackground(holder.authorPanel);
        if (!StringUtils.isEmpty(klip.text)) {
            holder.contentText.setText(StringUtils.normalize(klip.text));
        } else {
            holder.contentText.setText("");
        }

        EmbeddedTopic[] topics = klip.topics;
        if (!ArrayUtils.isEmpty(topics)) {
            holder.topicsLayout.setVisibility(View.VISIBLE);

            FlowLayout layout = holder.topicsLayout;
            layout.setMaxLines(1);

            // Existing topic views are rebound in place, missing ones are inflated and surplus
            // ones removed, so a recycled row ends with topics.length children. Example: 3
            // children and 5 topics rebind 0 to 2 and inflate 3 and 4; 5 children and 2 topics
            // rebind 0 and 1, then remove 3 views from index 2.
            final int childCount = layout.getChildCount();
            final int minLength = Math.min(childCount, topics.length);
            int length = 0;
            for (length = 0; length < minLength; length++) {
                bindTopic(layout.getChildAt(length), topics[length], length == 0,
                        length == topics.length - 1);
            }

            while (length < topics.length) {
                View v = inflater.inflate(R.layout.pnl_tag_topic_mini, layout, false);
                bindTopic(v, topics[length], length == 0, length == topics.length - 1);
                layout.addView(v);
                length++;
            }

            if (length < childCount) {
                layout.removeViews(length, childCount - length);
            }
        } else {
            holder.topicsLayout.setVisibility(View.GONE);
        }

        ViewUtils.setBadgeCount(holder.viewText, klip.viewCount);
        ViewUtils.setBadgeCount(holder.commentText, klip.commentCount);
        ViewUtils.setBadgeCount(holder.loveText, klip.loveCount);
        // The board picks only ic_loved or ic_love, never the fill variants the base adapter uses
        // over pictures.
        if (klip.isLovedByMe) {
            ViewUtils.setDrawables(holder.loveText, R.drawable.ic_loved, 0);
        } else {
            ViewUtils.setDrawables(holder.loveText, R.drawable.ic_love, 0);
        }
    }

    /**
     * Every name but the last gets a trailing comma, giving "a, b, c", and only the first gets the
     * tag icon; a null topic leaves the view untouched.
     */
    private static void bindTopic(View v, EmbeddedTopic topic, boolean isFirst, boolean isLast) {
        if (topic != null) {
            TextView txtName = ViewUtils.findViewById2(v, R.id.txt_name);
            if (isLast) {
                txtName.setText(topic.name);
            } else {
                txtName.setText(topic.name + ",");
            }
            if (isFirst) {
                ViewUtils.setDrawables(txtName, R.drawable.ic_tag, 0);
            }
        }
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new BoardViewHolder();
    }

    @Override
    protected final double getHeightRatio() {
        return 1d;
    }

    @Override
    protected final int getImageWidth() {
        // Zero means the dimension resolved to nothing, so the base column width is used instead.
        return itemHeight == 0 ? super.getImageWidth() : itemHeight;
    }

    public static class BoardViewHolder extends ViewHolder {

        public TextView viewText;
        public TextView commentText;
        public FlowLayout topicsLayout;
    }
}
