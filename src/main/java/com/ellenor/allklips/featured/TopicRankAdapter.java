/*
 * Builds grid cells for ranked topics. Each cell shows a cover and a portrait loaded with Glide,
 * the topic name, its aliases joined by "/", and a 1-based rank. Row views are cached in a
 * ViewHolder stored as the view tag. styleRow picks dark or light shading per cell, in a
 * checkerboard when there are two columns and alternating otherwise. Colors and sizes are resolved
 * once in the constructor.
 */
package com.ellenor.allklips.featured;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.model.topic.Alias;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.ArrayAdapterBase;

public class TopicRankAdapter extends ArrayAdapterBase<Topic> {
    public static final class ViewHolder {
        public ImageView coverView;
        public ImageView portraitView;
        public TextView nameText;
        public TextView aliasText;
        public TextView rankText;

        protected ViewHolder() {
        }
    }

    /**
     * The layout must contain the view ids that getView looks up; the rank view is the only one
     * allowed to be absent.
     */
    public int itemLayout = R.layout.lsi_topic_rank;
    public LayoutInflater inflater;

    private int columns;
    private int colorFilterWhite;
    protected int colorFilterBlack;
    private int colorTitle;
    private int colorText;
    private int thumbWidth;
    private int itemHeight;
    private int portraitWidth;
    private int portraitHeight;

    public TopicRankAdapter(Context context, int columns) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.columns = columns;

        Resources r = context.getResources();
        colorFilterWhite = r.getColor(R.color.cover_filter_color_white);
        colorFilterBlack = r.getColor(R.color.cover_filter_color_black);

        colorTitle = r.getColor(R.color.default_txt_title);
        colorText = r.getColor(R.color.default_txt);

        // Screen width divided by the column count, capped at 1920: for example, 1080 pixels over
        // 2 columns gives 540. Columns must be greater than 0, or the division throws.
        thumbWidth = r.getDisplayMetrics().widthPixels / columns;
        thumbWidth = Math.min(thumbWidth, 1920);
        itemHeight = r.getDimensionPixelSize(R.dimen.board_list_item_height);

        // These sizes feed Glide's override, so portraits are decoded at this size rather than at
        // full source size.
        portraitWidth = r.getDimensionPixelOffset(R.dimen.featured_topic_item_portrait_width);
        portraitHeight = r.getDimensionPixelOffset(R.dimen.featured_topic_item_portrait_height);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once; recycled rows take their holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, parent, false);
            holder = new ViewHolder();

            holder.coverView = ViewUtils.findViewById2(convertView, R.id.img_cover);
            holder.portraitView = ViewUtils.findViewById2(convertView, R.id.img_portrait);
            holder.nameText = ViewUtils.findViewById2(convertView, R.id.txt_name);
            holder.aliasText = ViewUtils.findViewById2(convertView, R.id.txt_alias);
            holder.rankText = ViewUtils.findViewById2(convertView, R.id.txt_rank);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Context context = getContext();

        Topic topic = getItem(position);
        // For a null item the row is returned as inflated or recycled, with nothing bound to it.
        if (topic != null) {
            styleRow(position, holder);

            Glide
                    .with(context)
                    .load(topic.getCoverImage())
                    .centerCrop()
                    .into(holder.coverView);
            Glide
                    .with(context)
                    .load(topic.getPortraitImage())
                    .override(portraitWidth, portraitHeight)
                    .centerCrop()
                    .into(holder.portraitView);

            holder.nameText.setText(topic.getName());

            Alias[] aliases = topic.getAliases();
            // A topic with no aliases hides the alias line, so a recycled row shows no stale text.
            if (ArrayUtils.isEmpty(aliases)) {
                holder.aliasText.setVisibility(View.GONE);
            } else {
                holder.aliasText.setVisibility(View.VISIBLE);
                // Aliases are joined with "/": names A, B and C show as "A/B/C".
                holder.aliasText.setText(aliases[0].name);
                for (int i = 1; i < aliases.length; i++) {
                    holder.aliasText.append("/");
                    holder.aliasText.append(aliases[i].name);
                }
            }

            // The rank label is optional in the layout; without it no rank is shown.
            if (holder.rankText != null) {
                holder.rankText.setText(String.valueOf(position + 1));
                holder.rankText.setTextSize(10f);
                // Position 99 is rank 100, so three-digit ranks use the smaller 8sp text.
                if (position >= 99) {
                    holder.rankText.setTextSize(8f);
                }
            }
        }
        return convertView;
    }

    public void styleRow(int position, ViewHolder holder) {
        // Even positions start dark. With 2 columns, row = position / 2, and odd rows are flipped:
        // positions 0, 1, 2, 3 come out dark, light, light, dark, a checkerboard. Any other column
        // count keeps plain alternation by position.
        boolean dark = (position % 2) == 0;
        int row = position / 2;
        if (columns == 2 && (row % 2) != 0) {
            // On a flipped row this amounts to dark = position is odd, the reverse of the default.
            if ((position % 2) == 0) {
                dark = false;
            } else {
                dark = true;
            }
        }
        if (dark) {
            holder.coverView.setColorFilter(colorFilterBlack);
            holder.nameText.setTextColor(Color.WHITE);
            holder.aliasText.setTextColor(Color.WHITE);
        } else {
            holder.coverView.setColorFilter(colorFilterWhite);
            holder.nameText.setTextColor(colorTitle);
            holder.aliasText.setTextColor(colorText);
        }

    }
}
