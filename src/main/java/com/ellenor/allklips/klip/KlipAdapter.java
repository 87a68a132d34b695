/*
 * Holds klips in an ArrayList and feeds them to a list, inflating and recycling row views through
 * a ViewHolder and binding each klip's picture, text, author and love count. getView calls
 * getLayoutId, createViewHolder and initViews only for a new row, then bindItem for every row.
 * bindItem calls loadPicture and then bindAuthor. loadPicture asks getImageWidth and
 * getHeightRatio how to size the PictureLoader request. Subclasses change rows by overriding these
 * hooks, and the row style depends on loadPicture's result: a picture row hides the text and shows
 * white labels on a gradient.
 */
package com.ellenor.allklips.klip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.ellenor.allklips.R;
import com.ellenor.allklips.SocialProviders;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.model.klip.Author;
import com.ellenor.allklips.common.model.klip.EmbeddedTopic;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.DateHelper;
import com.ellenor.allklips.common.util.ImageLoadListener;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ViewUtils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

public class KlipAdapter extends BaseAdapter implements MutableListAdapter {

    protected Context context;

    protected LayoutInflater inflater;

    /**
     * Screen width divided by klip_column_count, e.g. 1080 px over 2 columns gives 540; this is
     * the default image request width.
     */
    protected int columnWidth;

    private int titleColor;

    private int secondaryColor;

    private AbstractList<Klip> klips;

    public KlipAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        klips = new ArrayList<Klip>();

        Resources res = context.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        int columnCount = res.getInteger(R.integer.klip_column_count);

        columnWidth = displayMetrics.widthPixels / columnCount;

        titleColor = res.getColor(R.color.default_txt_title);
        secondaryColor = res.getColor(R.color.default_txt_secondary);
    }

    /**
     * Subclasses that add fields override this; the object returned must match what their
     * initViews and bindItem cast to.
     */
    protected ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    protected int getLayoutId() {
        return R.layout.lsi_klip;
    }

    /**
     * Runs once per inflated row. multipleMarker and separator are null-checked where used, so a
     * layout may omit them.
     */
    protected void initViews(View convertView, ViewHolder holder) {
        holder.photo = ViewUtils.findViewById2(convertView,
                R.id.img_photo);
        holder.videoMarker = ViewUtils.findViewById2(convertView, R.id.img_video_marker);
        holder.multipleMarker = ViewUtils.findViewById2(convertView, R.id.img_multiple_marker);
        holder.avatar = ViewUtils.findViewById2(convertView, R.id.img_avatar);
        holder.nameText = ViewUtils.findViewById2(convertView, R.id.txt_name);
        holder.createdText = ViewUtils.findViewById2(convertView, R.id.txt_created);
        holder.contentText = ViewUtils.findViewById2(convertView, R.id.txt_content);
        holder.loveText = ViewUtils.findViewById2(convertView, R.id.txt_love);
        holder.separator = ViewUtils.findViewById2(convertView, R.id.pnl_seperator);
        holder.authorPanel = ViewUtils.findViewById2(convertView, R.id.pnl_author);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view carries its holder in its tag, so the lookups in initViews are not
        // repeated on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            holder = createViewHolder();
            initViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Klip klip = getKlip(position);
        // A null entry skips binding, leaving the row as the recycled view last showed it.
        if (klip != null) {
            bindItem(klip, holder);
        }

        return convertView;
    }

    protected void bindItem(Klip klip, ViewHolder holder) {
        // Each style below is set in both branches because recycled rows still carry the previous
        // klip's colors and backgrounds.
        final boolean bShowPicture = loadPicture(klip, holder);

        holder.contentText.setVisibility(bShowPicture ? View.GONE : View.VISIBLE);
        if (holder.separator != null) {
            holder.separator.setVisibility(bShowPicture ? View.GONE : View.VISIBLE);
        }

        if (bShowPicture) {
            holder.authorPanel.setBackgroundResource(R.drawable.vertical_gradient);
            holder.createdText.setTextColor(Color.WHITE);
            holder.nameText.setTextColor(Color.WHITE);
            holder.loveText.setTextColor(Color.WHITE);
        } else {
            holder.contentText.setText(StringUtils.normalize(klip.text));
            ViewUtils.clearBackground(holder.authorPanel);
            holder.nameText.setTextColor(titleColor);
            holder.createdText.setTextColor(secondaryColor);
            holder.loveText.setTextColor(Color.GRAY);
        }

        bindAuthor(klip, holder);

        ViewUtils.setBadgeCount(holder.loveText, klip.loveCount);
        // Loved takes priority, then the fill icon over a picture, otherwise the plain outline.
        if (klip.isLovedByMe) {
            ViewUtils.setDrawables(holder.loveText, 0, R.drawable.ic_loved_fill);
        } else if (bShowPicture) {
            ViewUtils.setDrawables(holder.loveText, 0, R.drawable.ic_love_fill);
        } else {
            ViewUtils.setDrawables(holder.loveText, 0, R.drawable.ic_love);
        }
    }

    protected boolean loadPicture(Klip klip, ViewHolder holder) {
        // Markers and photo are hidden first so a recycled row does not keep them when this klip
        // has no media.
        holder.videoMarker.setVisibility(View.GONE);
        if (holder.multipleMarker != null) {
            holder.multipleMarker.setVisibility(View.GONE);
        }

        holder.photo.setVisibility(View.GONE);

        if (klip == null || ArrayUtils.isEmpty(klip.mediaInfos))
            return false;

        // The multiple marker shows when more than one media carries pictures, e.g. two picture
        // media among three entries.
        if (MediaUtils.countPictureMedia(klip.mediaInfos) > 1
                && holder.multipleMarker != null) {
            holder.multipleMarker.setVisibility(View.VISIBLE);
        }

        Media firstPictureMedia = MediaUtils.firstPictureMedia(klip.mediaInfos);

        // The base ratio 0 lets PictureLoader derive the height from the picture's own size.
        PictureLoader pictureLoader = new PictureLoader(
                context, klip.id, firstPictureMedia,
                holder.photo,
                getImageWidth());
        pictureLoader.heightRatio = getHeightRatio();
        boolean bLoaded = pictureLoader.load();

        if (bLoaded) {
            holder.photo.setVisibility(View.VISIBLE);
        } else {
            holder.photo.setVisibility(View.GONE);
            // Clearing the drawable keeps a recycled row from showing the previous klip's picture.
            holder.photo.setImageDrawable(null);
        }

        // The video marker shows only when the first picture media is a YouTube video with an id,
        // or a video with a url, and its picture loaded.
        final boolean bShouldPlay = MediaUtils.isYoutubeVideo(firstPictureMedia) ||
                (firstPictureMedia != null && firstPictureMedia.type.equals("video")
                        && !StringUtils.isEmpty(firstPictureMedia.url));
        if (bShouldPlay && bLoaded) {
            holder.videoMarker.setVisibility(View.VISIBLE);
        }

        return bLoaded;
    }

    /**
     * Name and avatar come from the author. With no author they come from the klip's topic, with a
     * load listener given the topic id. A NOT_FOUND author shows unknown_user with the default
     * avatar, and with neither author nor topic the name is null.
     */
    protected final void bindAuthor(Klip klip, ViewHolder holder) {
        String photoUrl = null;
        String name = null;
        ImageLoadListener listener = null;
        if (klip.author == null) {
            if (klip.topic != null) {
                EmbeddedTopic topic = klip.topic;
                if (!StringUtils.isEmpty(topic.profile)) {
                    photoUrl = topic.profile;
                }
                name = topic.name;
                listener = new ImageLoadListener(topic.id, "profile", photoUrl);
            }
        } else {
            if (klip.author.status == Author.AuthorStatus.NOT_FOUND) {
                name = context.getString(R.string.unknown_user);
            } else {
                if (!ArrayUtils.isEmpty(klip.author.photos)) {
                    photoUrl = klip.author.photos[0];
                }
                name = klip.author.displayName;
            }
        }

        if (photoUrl != null) {
            Glide.with(context).load(photoUrl)
                    .crossFade().listener(listener).into(holder.avatar);
        } else {
            // A load still running for the row's earlier klip must not land here later.
            Glide.clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.avatar_default);
        }

        // The provider icon sits on the created-time label.
        int iconResId = SocialProviders.iconResource(klip.provider);
        ViewUtils.setDrawables(holder.createdText, iconResId, 0);
        if (klip.created != null) {
            CharSequence createdString = DateHelper.getRelativeTimeString(klip.created);
            holder.createdText.setText(createdString);
        } else {
            // An empty string is set for a missing date so a recycled row does not keep the old
            // time.
            holder.createdText.setText("");
        }

        holder.nameText.setText(name);
    }

    protected double getHeightRatio() {
        // Zero means no fixed ratio, so each picture's own proportions decide the row height.
        return 0d;
    }

    protected int getImageWidth() {
        return columnWidth;
    }

    @Override
    public void addAll(Collection items) {
        // Each mutator notifies the list so visible rows are rebound.
        klips.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getKlip(position);
    }

    final public void removeKlip(Klip klip) {
        // List.remove(Object) removes only the first klip equal to the argument.
        klips.remove(klip);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        klips.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so ids shift whenever klips are added or removed.
        return position;
    }

    @Override
    public int getCount() {
        return klips.size();
    }

    private Klip getKlip(int position) {
        return klips.get(position);
    }

    public static class ViewHolder {

        public DynamicHeightImageView photo;

        public View videoMarker;

        public View multipleMarker;

        public ImageView avatar;

        public TextView nameText;

        public TextView createdText;

        public TextView contentText;

        public TextView loveText;

        public View separator;

        public View authorPanel;

        protected ViewHolder() {}
    }
}
