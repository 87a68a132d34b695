/*
 * Fills each slot of a featured panel with a klip card and opens the featured klip list from the
 * more button. A card shows the klip's first picture when it loads, otherwise the klip's text on a
 * background. Below it come an avatar and name taken from the author, or from the embedded topic
 * when there is no author, plus the relative creation time and the provider icon. Tapping a card
 * opens that klip's detail screen through KlipClickListener.
 */
package com.ellenor.allklips.featured;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.etsy.android.grid.util.DynamicHeightTextView;
import com.ellenor.allklips.R;
import com.ellenor.allklips.SocialProviders;
import com.ellenor.allklips.common.model.klip.Author;
import com.ellenor.allklips.common.model.klip.EmbeddedTopic;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.DateHelper;
import com.ellenor.allklips.common.util.ImageLoadListener;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.klip.MediaUtils;
import com.ellenor.allklips.klip.PictureLoader;

import java.util.List;

public final class FeaturedKlipAdapter extends FeaturedAdapter<Klip> {

    /**
     * Width in pixels handed to PictureLoader for each card photo.
     */
    private int imageWidth;

    @Override
    final void openList() {
        // The list screen is keyed by the panel title.
        ActivityNavigator.startActivity(activity, FeaturedKlipListActivity.createIntent(activity, title));
    }

    public FeaturedKlipAdapter(Activity activity, String title, List<Klip> items, int minCount, int imageWidth) {
        super(activity, title, items, minCount);
        this.imageWidth = imageWidth;
    }

    @Override
    final View createItemView(ViewGroup container, Klip klip) {
        View itemView = inflater.inflate(R.layout.pnl_featured_klip_item, container, false);

        View photoPanel = ViewUtils.findViewById2(itemView, R.id.pnl_photo);
        DynamicHeightImageView photoView = ViewUtils.findViewById2(itemView, R.id.img_photo);
        DynamicHeightTextView textView = ViewUtils.findViewById2(itemView, R.id.txt_content);
        View seperatorPanel = ViewUtils.findViewById2(itemView, R.id.pnl_seperator);
        TextView nameView = ViewUtils.findViewById2(itemView, R.id.txt_name);
        TextView createdView = ViewUtils.findViewById2(itemView, R.id.txt_created);

        // Display photo if any, fallback to text with background
        boolean missingImage = true;
        Media media = MediaUtils.firstPictureMedia(klip.mediaInfos);
        if (media != null) {
            photoPanel.setVisibility(View.VISIBLE);

            View multipleMarker = ViewUtils.findViewById2(itemView, R.id.img_multiple_marker);
            View playMarker = ViewUtils.findViewById2(itemView, R.id.img_video_marker);

            // show multiple-marker?
            int totalPics = MediaUtils.countPictureMedia(klip.mediaInfos);
            // The marker appears only for two or more pictures; a single picture leaves it hidden.
            if (totalPics > 1 && multipleMarker != null) {
                multipleMarker.setVisibility(View.VISIBLE);
            }

            // load photo
            PictureLoader photoLoader = new PictureLoader(activity, klip.id, media, photoView, imageWidth);
            photoLoader.heightRatio = 1.5;
            boolean imageLoaded = photoLoader.load();
            missingImage = !imageLoaded;
            if (imageLoaded) {
                photoView.setVisibility(View.VISIBLE);
                // Name and time turn white only over a loaded photo; on the text fallback they
                // keep the layout's color.
                nameView.setTextColor(Color.WHITE);
                createdView.setTextColor(Color.WHITE);
            }

            // show play-marker?
            if ((MediaUtils.isYoutubeVideo(media) || (media.type.equals("video") && !StringUtils.isEmpty(media.url))) && imageLoaded) {
                playMarker.setVisibility(View.VISIBLE);
            }
        }

        if (missingImage) {
            View authorPanel = ViewUtils.findViewById2(itemView, R.id.pnl_author);
            // With no photo the author strip loses its background, and the text is shown with a
            // 1.25 height ratio above a separator.
            ViewUtils.clearBackground(authorPanel);

            // set content
            textView.setVisibility(View.VISIBLE);
            textView.setHeightRatio(1.25);
            String content = StringUtils.normalize(klip.text);
            textView.setText(content);
            seperatorPanel.setVisibility(View.VISIBLE);
        }

        // Author/topic info
        ImageView avatarView = ViewUtils.findViewById2(itemView, R.id.img_avatar);

        String photo = null;
        String displayName;
        ImageLoadListener imageLoadListener = null;

        // A klip without an author is shown under its embedded topic; if the topic is also
        // missing, the name is null and the default avatar is used.
        boolean isTopic = klip.author == null;
        if (isTopic) {
            EmbeddedTopic topic = klip.topic;
            if (topic != null) {
                // An empty profile string is treated as no photo.
                photo = StringUtils.isEmpty(topic.profile) ? null : topic.profile;
                displayName = topic.name;
                // Only the topic branch gets a load listener; author avatars load with a null
                // listener.
                imageLoadListener = new ImageLoadListener(topic.id, "profile", photo);
            } else {
                displayName = null;
            }
        } else {
            // An author with NOT_FOUND status gets the unknown-user label and keeps the default
            // avatar, since photo stays null.
            if (klip.author.status == Author.AuthorStatus.NOT_FOUND) {
                displayName = activity.getString(R.string.unknown_user);
            } else {
                // The first of the author's photos becomes the avatar; an empty array means the
                // default avatar.
                photo = ArrayUtils.isEmpty(klip.author.photos) ? null : klip.author.photos[0];
                displayName = klip.author.displayName;
            }
        }

        // Author area
        if (photo != null) {
            Glide.with(activity).load(photo).crossFade().listener(imageLoadListener).into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.avatar_default);
        }
        nameView.setText(displayName);
        // Without a creation date the time text stays as the layout sets it, but the provider icon
        // is still set.
        if (klip.created != null) {
            createdView.setText(DateHelper.getRelativeTimeString(klip.created));
        }
        ViewUtils.setDrawables(createdView, SocialProviders.iconResource(klip.provider), 0);

        // The whole card is clickable, not only the photo as in the topic panels.
        itemView.setOnClickListener(new KlipClickListener(this, klip));

        return itemView;
    }

}
