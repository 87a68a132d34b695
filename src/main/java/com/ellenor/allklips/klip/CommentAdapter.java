/*
 * Binds comments into list rows that show the avatar, author name, content with mention chips,
 * relative time, a delete button on the user's own comments, and translation controls. Mention
 * ranges are drawn as images by a MentionDrawer and made tappable through UserProfileSpan, whose
 * listener reaches openProfile and then profileNavigator. Delete goes through showDeleteConfirm,
 * which highlights the row through selectedPosition and shows or reuses a ConfirmDialogFragment;
 * DeleteConfirmCallback sends the request and clears the highlight. Each translate button stores a
 * TranslateClickListener in its tag, and onTranslateClick runs it.
 */
package com.ellenor.allklips.klip;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.app.ConfirmDialogFragment;
import com.ellenor.allklips.common.app.MapConsumer;
import com.ellenor.allklips.common.app.TrackingListener;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.model.klip.Comment;
import com.ellenor.allklips.common.model.klip.EmbeddedUser;
import com.ellenor.allklips.common.model.klip.Mention;
import com.ellenor.allklips.common.model.klip.Translation;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.DateHelper;
import com.ellenor.allklips.common.util.MapWrapper;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class CommentAdapter extends ArrayAdapter<Comment>
{
    /**
     * Sent as the klip id in both the translation and the delete requests, so the owner must
     * assign it before rows are clicked.
     */
    String klipId;
    /**
     * Receives a map holding the tapped user's id under "userId"; while it is null, openProfile
     * does nothing.
     */
    MapConsumer profileNavigator;
    /**
     * Compared case-insensitively with comment.lang and with each translation's language, and sent
     * with translation requests.
     */
    String userLanguage;

    /**
     * Row whose pnl_main is drawn as selected while its delete dialog is open; -1 means no row.
     */
    int selectedPosition = -1;

    /**
     * Read once at construction, and the delete check compares against this stored user.
     */
    private User currentUser;
    private View.OnClickListener clickListener;
    private FragmentManager fragmentManager;
    private UserProfileSpan.ProfileClickListener mentionClickListener;
    /**
     * Built lazily from the first row that has mentions, then reused for every later row.
     */
    private MentionDrawer mentionDrawer;



    public CommentAdapter(Context context,
                          FragmentManager manager,
                          Comment[] comments)
    {
        // Copying into an ArrayList keeps the backing list resizable; a list from Arrays.asList
        // alone is fixed-size, so remove or add on the adapter would throw. A null array gives an
        // empty list.
        super(
            context,
            R.layout.lsi_klip_comment,
            R.id.txt_content,
            comments == null ? new ArrayList<Comment>() : new ArrayList<>(Arrays.asList(comments)));

        this.fragmentManager = manager;

        this.currentUser = AuthManager.getInstance().user;
        this.clickListener = CommentAuthorClickListener.create(this);
        // Mention taps carry only a user id, which is passed straight to openProfile.
        this.mentionClickListener = userId -> openProfile(userId);
    }



    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // On first use the views are looked up once and cached in the row's tag; recycled rows
        // read them back from the tag.
        if(convertView == null)
        {
            // ArrayAdapter inflates lsi_klip_comment here and fills txt_content with the item's
            // toString; that text is replaced further down.
            convertView = super.getView(position, null, parent);
            holder = new ViewHolder();

            holder.avatar = ViewUtils.findViewById2(convertView, R.id.img_avatar);
            holder.avatarButton = ViewUtils.findViewById2(convertView, R.id.btn_avatar);
            holder.nameText = ViewUtils.findViewById2(convertView, R.id.txt_name);
            holder.contentText = ViewUtils.findViewById2(convertView, R.id.txt_content);
            holder.createdText = ViewUtils.findViewById2(convertView, R.id.txt_created);
            holder.deleteButton = ViewUtils.findViewById2(convertView, R.id.btn_delete);
            holder.translateButton = ViewUtils.findViewById2(convertView, R.id.btn_translate);
            holder.translatedText = ViewUtils.findViewById2(convertView, R.id.txt_translated);
            holder.translateProgress = ViewUtils.findViewById2(convertView, R.id.progress_translate);
            holder.translatedPanel = ViewUtils.findViewById2(convertView, R.id.pnl_translated);

            // Underline the translate button text
            holder.translateButton.setPaintFlags(holder.translateButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        Comment comment = getItem(position);

        if(comment != null)
        {
            // A comment without a user shows the default avatar, no name and no delete button.
            EmbeddedUser user = comment.user != null ? comment.user : new EmbeddedUser();
            if(user.profile != null)
            {
                Glide.with(getContext())
                    .load(user.profile)
                    .crossFade()
                    .into(holder.avatar);
            }
            else
            {
                holder.avatar.setImageResource(R.drawable.avatar_default);
            }

            holder.avatarButton.setTag(user.id);
            holder.avatarButton.setOnClickListener(this.clickListener);

            holder.nameText.setText(user.name);
            holder.nameText.setTag(user.id);
            holder.nameText.setOnClickListener(this.clickListener);

            // LinkMovementMethod is what delivers taps to clickable spans in the content text.
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            TextView contentView = holder.contentText;

            if(!ArrayUtils.isEmpty(comment.mentions))
            {
                if(this.mentionDrawer == null)
                {
                    Context context = contentView.getContext();
                    this.mentionDrawer = MentionDrawer.Builder
                                             .fromTextView(contentView)
                                             .withTheme(context.getTheme())
                                             .withDefaultColor()
                                             .build();
                }

                SpannableStringBuilder contentBuilder = new SpannableStringBuilder(comment.text);

                // Offsets index into comment.text; a mention with offset 6 and length 4 covers
                // characters 6 to 9, taken with substring(6, 10). substring throws if a range runs
                // past the text, so every offset plus length must fit within comment.text.
                for(Mention mention : comment.mentions)
                {
                    int start = mention.offset;
                    int end = start + mention.length;
                    String text = comment.text.substring(start, end);
                    // The ImageSpan draws the chip in place of the characters, and the
                    // UserProfileSpan over the same range makes that chip tappable.
                    Drawable drawable = this.mentionDrawer.renderText(text);
                    //noinspection Range
                    contentBuilder.setSpan(new ImageSpan(drawable), start, end,
                                           Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentBuilder.setSpan(new UserProfileSpan(
                                               mention.userId,
                                               this.mentionClickListener), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                // SPANNABLE keeps the spans attached so the movement method can find them on tap.
                contentView.setText(contentBuilder, TextView.BufferType.SPANNABLE);
            }
            else
            {
                contentView.setText(comment.text);
            }

            CharSequence relativeTime = DateHelper.getRelativeTimeString(comment.created);
            holder.createdText.setText(relativeTime);

            // Only the comment's author sees delete.
            boolean hasPermission = this.currentUser != null && user.id != null && user.id.equals(this.currentUser.id);

            if (hasPermission)
            {
                // The comment and position are read back from these tags when the button is
                // clicked.
                holder.deleteButton.setTag(R.id.li_data, comment);
                holder.deleteButton.setTag(R.id.li_position, position);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(view -> {
                    Comment tagged = (Comment)view.getTag(R.id.li_data);
                    showDeleteConfirm((Integer)view.getTag(R.id.li_position), tagged);
                });
            }
            else
            {
                holder.deleteButton.setVisibility(View.GONE);
            }

            // For swipe
            holder.nameText.setTag(user.id);

            // The highlight must be set or cleared on every bind, because a recycled row may still
            // carry another row's selected state.
            if(position == this.selectedPosition)
            {
                convertView.findViewById(R.id.pnl_main).setSelected(true);
            }
            else
            {
                convertView.findViewById(R.id.pnl_main).setSelected(false);
            }

            // Translation view management
            holder.translateButton.setVisibility(View.VISIBLE);
            // The listener keeps this row's position, comment and holder so the click can update
            // these exact views.
            holder.translateButton.setTag(R.id.li_data, new TranslateClickListener(position, comment, holder));
            holder.translateButton.setOnClickListener(CommentTranslateClickListener.create(this));
            holder.translateProgress.setVisibility(View.GONE);

            holder.translatedPanel.setVisibility(View.GONE);

            // Make invisible if text is blank or written in the user language
            if(StringUtils.isBlank(comment.text) ||
                   (comment.lang != null && comment.lang.equalsIgnoreCase(this.userLanguage)))
            {
                holder.translateButton.setVisibility(View.GONE);
                holder.translatedPanel.setVisibility(View.GONE);
            }
            // Show translation text if exists
            else
            {
                // When no stored translation matches, the button stays visible and the panel stays
                // hidden, as reset above.
                Translation translation = findTranslation(comment);

                if(translation != null)
                {
                    holder.translatedText.setText(translation.text);
                    holder.translateButton.setVisibility(View.GONE);
                    holder.translatedPanel.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Runs the TranslateClickListener that the clicked button's row stored in its tag.
     */
    static void onTranslateClick(CommentAdapter adapter, View view)
    {
        ((View.OnClickListener) view.getTag(R.id.li_data)).onClick(view);
    }

    /**
     * Wraps the id in a map under "userId", the key userIdOf reads back. A blank id or a missing
     * navigator ends the call without navigating.
     */
    void openProfile(String userId)
    {
        if((this.profileNavigator != null) && !StringUtils.isBlank(userId))
        {
            MapWrapper map = new MapWrapper();
            map.map.put("userId", userId);

            this.profileNavigator.consume(map.map);
        }
    }

    /**
     * Returns the first translation whose language matches userLanguage ignoring case, or null
     * when the list is empty or nothing matches.
     */
    private Translation findTranslation(Comment comment)
    {
        if(!ArrayUtils.isEmpty(comment.translations))
        {
            for(Translation translation : comment.translations)
            {
                if(translation.language.equalsIgnoreCase(this.userLanguage))
                {
                    return translation;
                }
            }
        }

        return null;
    }



    /**
     * Reads back the "userId" entry written by openProfile, converted with
     * ObjectUtils.toStringOrNull.
     */
    public static String userIdOf(Map<String, ?> params)
    {
        return ObjectUtils.toStringOrNull(params.get("userId"));
    }



    /**
     * The row is marked selected and the list redrawn before the dialog appears. When a dialog
     * with this tag is already attached, only its listener is replaced, so a second dialog is
     * never shown and the confirmation acts on the latest comment.
     */
    final void showDeleteConfirm(int position, Comment comment)
    {
        this.selectedPosition = position;
        notifyDataSetChanged();

        ConfirmDialogFragment dialogFragment = (ConfirmDialogFragment)this.fragmentManager.findFragmentByTag("ConfirmDialogFragment");

        if (dialogFragment == null)
        {
            ConfirmDialogFragment.Builder builder = new ConfirmDialogFragment.Builder();
            builder.titleResId = R.string.delete_confirm;
            builder.messageResId = R.string.delete_comment_message;
            builder.positiveResId = R.string.delete;
            builder.listener = new DeleteConfirmCallback(comment);

            ConfirmDialogFragment fragment = builder.build();
            fragment.show(fragmentManager, "ConfirmDialogFragment");
        }
        else
        {
            dialogFragment.setListener(new DeleteConfirmCallback(comment));
        }
    }



    /**
     * Sends one comment's translation request and passes itself to CommentTranslateCallback, so
     * the callback can reach the row's position, holder and the adapter through outer.
     */
    final class TranslateClickListener implements View.OnClickListener
    {
        final CommentAdapter outer = CommentAdapter.this;
        int position;
        ViewHolder holder;
        private Comment comment;

        TranslateClickListener(int position, Comment comment, ViewHolder holder)
        {
            this.position = position;
            this.comment = comment;
            this.holder = holder;
        }

        @Override
        public final void onClick(View view)
        {
            // The button is swapped for the progress indicator before the request is sent, which
            // keeps a second tap from being possible on this row.
            this.holder.translateButton.setVisibility(View.GONE);
            this.holder.translateProgress.setVisibility(View.VISIBLE);

            KlipApi service = ApiClient.getService(KlipApi.class);
            CommentTranslateCallback listener = new CommentTranslateCallback(this);
            service.requestCommentTranslation(klipId, this.comment.id, userLanguage, listener);
        }
    }

    /**
     * Acts on whatever event the delete dialog reports: only the positive button deletes, and
     * every event clears the row highlight.
     */
    final class DeleteConfirmCallback implements TrackingListener
    {
        private Comment comment;

        DeleteConfirmCallback(Comment comment)
        {
            this.comment = comment;
        }



        @Override
        public final void onTrackEvent(int event, Map<String, ?> params)
        {
            if(event == DialogInterface.BUTTON_POSITIVE)
            {
                KlipApi service = ApiClient.getService(KlipApi.class);
                service.deleteComment(klipId, this.comment.id, new CommentRemoveCallback(this));
            }

            // Clear the selected row
            selectedPosition = -1;
            // The redraw removes the selected state set by showDeleteConfirm.
            notifyDataSetChanged();
        }
    }

    /**
     * Cached row views, stored in the row's tag so recycled rows skip the lookups.
     */
    static final class ViewHolder
    {
        ImageView avatar;
        View avatarButton;
        TextView nameText;
        TextView contentText;
        TextView createdText;
        ImageButton deleteButton;
        TextView translateButton;
        View translatedPanel;
        TextView translatedText;
        View translateProgress;
    }
}
