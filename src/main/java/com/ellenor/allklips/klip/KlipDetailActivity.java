/*
 * Shows one klip with its media, its author or topic header, topics, categories, translation and
 * comments, and lets a logged-in user love it, comment with @-mentions, share, report or delete
 * it. onCreate builds a comment ListView whose header holds the klip panel, then binds a klip from
 * saved state, from an intent extra, or after fetching it by id through KlipApi. bindKlip fills
 * the header views, builds a new comment adapter and, unless requiredFields contains "comments",
 * fetches the comments with a second request. Each API call gets a callback object built with this
 * activity, and static helpers such as appendComment, removeComment and onDeleteFailed take the
 * activity as an argument. An event subscriber registered in onCreate and unregistered in
 * onDestroy runs bus events against this activity, and finish hands the current klip back to the
 * caller.
 */
package com.ellenor.allklips.klip;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.ellenor.allklips.CategoryList;
import com.ellenor.allklips.R;
import com.ellenor.allklips.SocialProviders;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.app.BaseActivity;
import com.ellenor.allklips.common.app.ConfirmDialogFragment;
import com.ellenor.allklips.common.app.ReportOptionDialogFragment;
import com.ellenor.allklips.common.holder.StringPair;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.model.klip.Author;
import com.ellenor.allklips.common.model.klip.Comment;
import com.ellenor.allklips.common.model.klip.EmbeddedTopic;
import com.ellenor.allklips.common.model.klip.EmbeddedUser;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Mention;
import com.ellenor.allklips.common.model.klip.Translation;
import com.ellenor.allklips.common.util.ActivityHolder;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.CarouselPageTransformer;
import com.ellenor.allklips.common.util.DateHelper;
import com.ellenor.allklips.common.util.EmailVerificationCallback;
import com.ellenor.allklips.common.util.LayoutTransitions;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.util.UserMention;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.util.WeakActivityHandler;
import com.ellenor.allklips.common.widget.CirclePageIndicator;
import com.ellenor.allklips.profile.ProfileActivity;
import com.ellenor.allklips.topic.TopicDetailActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class KlipDetailActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Codes for the action that was waiting on email verification. requestVerification stores the
     * code in verificationActionStatus, onSaveInstanceState keeps it when it is not NONE, and
     * onCreate asks for verification again after recreation.
     */
    static final byte VERIF_ACTION_NONE = 0;
    static final byte VERIF_ACTION_LOVE = 1;
    static final byte VERIF_ACTION_COMMENT = 2;

    /**
     * Fields requested when the klip is fetched by id, so a klip loaded this way already carries
     * "comments". loadComments asks only for "comments".
     */
    final String[] klipColumns = new String[]{
            "_id", "author", "title", "text", "media", "created", "updated", "topic", "topics",
            "categories", "comments", "n_views", "n_loves", "loved", "tags", "lang", "text_translated",
            "provider",
    };
    /**
     * Set once in onCreate from the device locale. It is compared case-insensitively with
     * klip.language and translation languages, and it is sent with translation requests.
     */
    private String language;
    private LayoutInflater inflater;
    /**
     * Holds one of the VERIF_ACTION codes and is written only by requestVerification in this
     * class.
     */
    byte verificationActionStatus;
    SuperActivityToast toast;

    // views
    private ViewGroup klipHeader;
    private ViewPager mediaPager;
    ListView commentList;
    CommentAdapter commentAdapter;
    View commentEmptyView; // klipHeader 아래에 둔다.
    private View commentPanel;
    MultiAutoCompleteTextView commentInput;
    private ArrayAdapter<AtMentionInfo> mentionAdapter;
    View sendCommentButton;
    private View addCommentButton;
    private CompoundButton loveButton;
    private TextView commentCountView;
    private TextView loveCountView;
    TextView translateButton;
    View translateProgress;
    View translatedPanel;
    TextView translatedTextView;

    private KlipEventSubscriber eventSubscriber;
    /**
     * Null until bindKlip runs, which is why the menu, click and reload paths check it first.
     */
    Klip klip;
    /**
     * Replaced wholesale by bindKlip with whatever the intent, saved state or load response
     * provided, so it can be null for a klip passed without that extra.
     */
    String[] requiredFields;
    /**
     * Set only through markDeleted. finish reads it to choose result code 2 instead of RESULT_OK.
     */
    boolean klipDeleted = false;
    private boolean focusComment = false;
    /**
     * Read in onPrepareOptionsMenu, where true disables the report item.
     */
    boolean reported = false;

    /**
     * The adapter exists only after bindKlip, so a comment arriving earlier is dropped. Turning
     * off notify-on-change makes the add and the count update cost a single notifyDataSetChanged.
     * The klip header is list position 0, so selecting the adapter count lands on the new last
     * comment. For example, with 3 comments after the add, setSelection(3) selects the third
     * comment row.
     */
    static void appendComment(KlipDetailActivity activity, Comment comment) {
        if (activity.commentAdapter != null) {
            activity.commentAdapter.setNotifyOnChange(false);
            activity.commentAdapter.add(comment);
            activity.commentAdapter.notifyDataSetChanged();
            activity.updateCommentCount();
            activity.commentList.setSelection(activity.commentAdapter.getCount());
            activity.klip.commentCount = activity.commentAdapter.getCount();
        }
    }

    /**
     * The fields array becomes the new requiredFields, so it decides whether bindKlip fetches
     * comments separately.
     */
    static void onKlipLoaded(KlipDetailActivity activity, Klip klip, String[] fields) {
        activity.bindKlip(klip, fields);
    }

    /**
     * Grows the array by one slot only when the field is missing, so repeated calls never add
     * duplicates. For example, {"title"} plus "comments" becomes {"title", "comments"}, and adding
     * "comments" again leaves it unchanged.
     */
    static void addRequiredField(KlipDetailActivity activity, String field) {
        if (!ArrayUtils.contains(activity.requiredFields, field)) {
            String[] fields = new String[activity.requiredFields.length + 1];
            System.arraycopy(activity.requiredFields, 0, fields, 0, activity.requiredFields.length);
            fields[fields.length - 1] = field;
            activity.requiredFields = fields;
        }
    }

    static void hideProgressView(KlipDetailActivity activity) {
        ViewUtils.findProgressView(activity);
    }

    /**
     * Matches by id rather than by instance, so a different Comment object with the same id still
     * removes the adapter's copy. Only the first match is removed, and the count and
     * klip.commentCount are refreshed even when nothing matched.
     */
    static void removeComment(KlipDetailActivity activity, Comment comment) {
        String id = comment.id;
        for (int i = 0; i < activity.commentAdapter.getCount(); i++) {
            Comment item = activity.commentAdapter.getItem(i);
            if (item.id.equals(id)) {
                activity.commentAdapter.setNotifyOnChange(false);
                activity.commentAdapter.remove(item);
                activity.commentAdapter.notifyDataSetChanged();
                break;
            }
        }
        activity.updateCommentCount();
        activity.klip.commentCount = activity.commentAdapter.getCount();
    }

    /**
     * Always returns true and only sets the flag. The result code is chosen later, in finish.
     */
    static boolean markDeleted(KlipDetailActivity activity) {
        activity.klipDeleted = true;
        return true;
    }

    /**
     * The klip stays: the progress view goes and an error is shown.
     */
    static void onDeleteFailed(KlipDetailActivity activity) {
        hideProgressView(activity);
        ToastBuilder.showShortMessageRes(R.string.err_remove_klip);
    }

    /**
     * Reverses the loading state that loadComments sets up: the panel stays visible, the retry
     * button appears and the spinner goes.
     */
    static void showCommentRetry(KlipDetailActivity activity) {
        activity.commentEmptyView.setVisibility(View.VISIBLE);
        ViewUtils.findViewById2(activity.commentEmptyView, R.id.btn_comment_retry)
                .setVisibility(View.VISIBLE);
        ViewUtils.findViewById2(activity.commentEmptyView, R.id.progress_comment)
                .setVisibility(View.GONE);
    }

    /**
     * The klip in the extra is bound at once in onCreate without a request. requiredFields tells
     * bindKlip whether the parcel already carries comments.
     */
    public static Intent createIntentWithKlip(Context context, Klip klip, String[] requiredFields) {
        Intent intent = new Intent(context, KlipDetailActivity.class);
        intent.putExtra("klip", klip);
        intent.putExtra("requiredFields", requiredFields);
        return intent;
    }

    /**
     * With only an id, onCreate shows a progress view and fetches the klip with klipColumns.
     */
    public static Intent createIntentWithId(Context context, String klipId) {
        Intent intent = new Intent(context, KlipDetailActivity.class);
        intent.putExtra("klipId", klipId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For example, a zh locale with country TW gives "zh-TW", a ko locale with country KR
        // gives just "ko", and a missing locale gives "en".
        Locale loc = this.getResources().getConfiguration().locale;
        if (loc != null) {
            language = loc.getLanguage();
            if (language.equalsIgnoreCase("zh") && !StringUtils.isEmpty(loc.getCountry())) {
                language = "zh-" + loc.getCountry();
            }
        } else {
            language = "en";
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(R.drawable.logo);
        }

        // Registered before any bind, because bindKlip writes eventSubscriber.klipId.
        eventSubscriber = new KlipEventSubscriber(this);
        eventSubscriber.register();

        LayoutInflater inflater = getLayoutInflater();
        this.inflater = inflater;
        setContentView(R.layout.act_klip_detail);
        View contentView = ViewUtils.getContentView(this);
        commentList = ViewUtils.findViewById2(contentView, R.id.list_comments);

        // Inflated against commentList only for its layout params and not attached, then added as
        // a list header so the klip panel scrolls with the comments. Header position 0 shifts
        // every comment's list position by one.
        klipHeader = (ViewGroup) inflater.inflate(R.layout.pnl_klip_detail, commentList, false);
        commentList.addHeaderView(klipHeader);
        View footer = inflater.inflate(R.layout.pnl_klip_detail_footer, commentList, false);
        commentList.addFooterView(footer);

        commentPanel = ViewUtils.findViewById2(contentView, R.id.pnl_comment);
        commentEmptyView = ViewUtils.findViewById2(klipHeader, R.id.pnl_comment_empty);
        commentInput = ViewUtils.findViewById2(contentView,
                R.id.edt_comment);
        commentInput.addTextChangedListener(new KlipCommentTextWatcher(this));
        sendCommentButton = ViewUtils.findViewById2(contentView, R.id.btn_comment);
        sendCommentButton.setOnClickListener(this);
        addCommentButton = ViewUtils.findViewById2(contentView, R.id.btn_add_comment);
        addCommentButton.setOnClickListener(this);
        loveButton = ViewUtils.findViewById2(contentView, R.id.btn_love);
        loveButton.setOnClickListener(this);

        ViewUtils.setOnClick(contentView, R.id.btn_close, this);

        // A restored klip wins over the intent extras; when the saved state has no klip, the code
        // falls through to the extras.
        if (savedInstanceState != null) {
            Klip klip = (Klip) savedInstanceState.get("klip");
            String[] savedRequiredFields = savedInstanceState.getStringArray("requiredFields");
            if (klip != null) {
                bindKlip(klip, savedRequiredFields);

                // The key is absent when onSaveInstanceState saw invalid positions, and getInt
                // then yields 0, the top of the list.
                int scrollPosition = savedInstanceState.getInt("scroll");
                commentList.setSelection(scrollPosition);

                if (commentAdapter != null) {
                    // -1 is the default for "no comment deletion was being confirmed". Otherwise
                    // the adapter's confirmation is reopened for the same position and comment.
                    int deletionPosition = savedInstanceState.getInt("deletionPosition", -1);
                    if (deletionPosition != -1) {
                        commentAdapter.showDeleteConfirm(deletionPosition,
                                commentAdapter.getItem(deletionPosition));
                    }
                }

                // confirmDeletion reuses a dialog that survived recreation and only gives it a
                // listener bound to this instance.
                if (savedInstanceState.getBoolean("showConfirmDeletionDialog")) {
                    confirmDeletion();
                }

                byte savedActionStatus = savedInstanceState.getByte("verificationActionStatus");
                if (savedActionStatus != VERIF_ACTION_NONE) {
                    requestVerification(savedActionStatus);
                }
                // Returning here keeps the intent extras from rebinding or reloading over the
                // restored klip.
                return;
            }
        }

        // When the intent has no extras, nothing is bound and the screen stays without a klip.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Klip klip = extras.getParcelable("klip");
            String[] savedRequiredFields = extras.getStringArray("requiredFields");
            focusComment = extras.getBoolean("focusComment");
            if (klip != null) {
                // display content
                bindKlip(klip, savedRequiredFields);
            } else {
                String klipId = extras.getString("klipId");
                // Neither a klip nor an id was supplied, so there is nothing to show.
                if (klipId == null) {
                    finish();
                } else {
                    // load from server
                    loadKlipById(klipId);
                }
            }
        }
    }

    /**
     * Takes the id from the launching intent, not from the current klip, and always refetches
     * every klipColumns field, even when the activity started with a parcelled klip.
     */
    final void reloadKlip() {
        String klipId = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Klip klip = extras.getParcelable("klip");
            if (klip != null) {
                klipId = klip.id;
            } else {
                klipId = extras.getString("klipId");
            }
        }

        if (klipId != null) {
            loadKlipById(klipId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved until a klip is bound and its comment adapter exists.
        if (klip != null) {
            if (commentAdapter != null) {
                // The adapter's comments are copied into the klip, so comments appended or removed
                // on this screen survive recreation with the parcel.
                klip.comments = new Comment[commentAdapter.getCount()];
                for (int i = 0; i < commentAdapter.getCount(); i++) {
                    klip.comments[i] = commentAdapter.getItem(i);
                }
                outState.putParcelable("klip", klip);
                outState.putStringArray("requiredFields", requiredFields);

                // Maps visible positions to a restore target. For example, first 0 and last 0
                // saves 0. First 0 and last 4 saves 1, the first comment after the header. First 5
                // saves 5. A negative position saves nothing.
                final int firstPos = commentList.getFirstVisiblePosition();
                final int lastPos = commentList.getLastVisiblePosition();
                if (firstPos == 0 && lastPos == 0) {
                    outState.putInt("scroll", 0);
                } else if (firstPos == 0) {
                    outState.putInt("scroll", firstPos + 1);
                } else if (firstPos >= 0 && lastPos >= 0) {
                    outState.putInt("scroll", firstPos);
                }

                // onCreate treats -1 as no pending confirmation, and any other value reopens it
                // for that position.
                outState.putInt("deletionPosition", commentAdapter.selectedPosition);

                // The tag is the one confirmDeletion uses, so an open klip-deletion dialog is
                // reopened after recreation.
                boolean showConfirmDeletionDialog =
                        getSupportFragmentManager().findFragmentByTag("confirmDeletionKlip") != null;
                outState.putBoolean("showConfirmDeletionDialog", showConfirmDeletionDialog);

                if (verificationActionStatus != VERIF_ACTION_NONE) {
                    outState.putByte("verificationActionStatus", verificationActionStatus);
                }
            }
        }
    }

    /**
     * mediaPager is non-null only when the bound klip had media. onStop detaches the adapter, so a
     * fresh one is built here when the activity comes back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mediaPager != null) {
            MediaPagerAdapter adapter = new MediaPagerAdapter(this, klip.id, klip.mediaInfos);
            mediaPager.setAdapter(adapter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPager != null) {
            mediaPager.setAdapter(null);
        }
    }

    /**
     * The caller always gets the klip back, which can be null if it never loaded. Code 2 marks a
     * deletion; otherwise the result is RESULT_OK.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("klip", klip);
        if (klipDeleted) {
            setResult(2, intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Unregisters the subscriber registered in onCreate and dismisses a toast that is still on
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventSubscriber.unregister();

        if (toast != null) {
            toast.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_klip_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both the remove and report items depend on a bound klip, which is why bindKlip
        // invalidates the menu.
        boolean loggedIn = klip != null && AuthManager.getInstance().isLoggedIn();

        MenuItem itemRemove = menu.findItem(R.id.menu_remove);
        if (itemRemove != null) {
            itemRemove.setEnabled(loggedIn);
        }

        boolean isMine = false;
        if (loggedIn) {
            User user = AuthManager.getInstance().user;
            // Only the klip's own author keeps the remove item. A klip with no author, or an
            // author with a null id, loses it.
            isMine = klip.author != null && klip.author.id != null && klip.author.id.equals(user.id);
        }
        if (!isMine) {
            menu.removeItem(R.id.menu_remove);
        }

        MenuItem reportMenu = menu.findItem(R.id.menu_report);
        if (reportMenu != null) {
            reportMenu.setEnabled(!reported);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the dialog already exists, as after recreation, only its listener is replaced, so the
     * user never sees two dialogs and the answer reaches this instance.
     */
    private void confirmDeletion() {
        ConfirmDialogFragment dialog = (ConfirmDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("confirmDeletionKlip");
        DeleteKlipConfirmListener listener = new DeleteKlipConfirmListener(this);
        if (dialog == null) {
            ConfirmDialogFragment.Builder builder = new ConfirmDialogFragment.Builder();
            builder.titleResId = R.string.delete_confirm;
            builder.messageResId = R.string.delete_klip_message;
            builder.positiveResId = R.string.delete;
            builder.listener = listener;
            builder.build().show(getSupportFragmentManager(), "confirmDeletionKlip");
        } else {
            dialog.setListener(listener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch still falls through to super, so the result is whatever BaseActivity
        // returns.
        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            reloadKlip();

        } else if (id == R.id.menu_remove) {
            confirmDeletion();

        } else if (id == R.id.menu_share) {
            if (klip != null) {
                // Shares the klip's web URL as plain text through the system chooser, then records
                // the share in analytics.
                String url = KlipApi.buildUrl(klip.id);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, url);

                startActivity(Intent.createChooser(share, null));
                Analytics.getInstance().trackEvent("klip", "share", klip.id);
            }

        } else if (id == R.id.menu_report) {
            if (klip != null) {
                Analytics.getInstance().trackEvent("klip", "click_report", klip.id);
                FragmentManager fragmentManager = getSupportFragmentManager();
                ReportOptionDialogFragment dialog = (ReportOptionDialogFragment) fragmentManager
                        .findFragmentByTag("ReportOptionDialogFragment");
                // The tag check keeps a second tap from stacking another report dialog on top of
                // one that is open.
                if (dialog == null) {
                    ReportOptionDialogFragment.newInstance(klip.id, "Post").show(fragmentManager,
                            "ReportOptionDialogFragment");
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fixed id R.id.view_progress lets the view be looked up later by id.
     */
    final void showProgressView() {
        View progress = ViewUtils.createProgressView(this);
        progress.setId(R.id.view_progress);
    }

    /**
     * The progress view is shown before the request. KlipLoadCallback handles the response.
     */
    private void loadKlipById(String klipId) {
        showProgressView();

        KlipApi klipApi = ApiClient.getService(KlipApi.class);
        KlipLoadCallback callback = new KlipLoadCallback(this);
        klipApi.getKlip(klipColumns, klipId, callback);
    }

    /**
     * Can run more than once, on reload or when a load completes. The topic and category groups
     * are cleared, and a new comment adapter replaces the old one, so a rebind does not duplicate
     * views.
     */
    private void bindKlip(Klip klip, String[] savedRequiredFields) {
        boolean hasMedia = false;

        // hold data
        requiredFields = savedRequiredFields;
        this.klip = klip;
        eventSubscriber.klipId = klip.id;

        // Re-runs onPrepareOptionsMenu now that the author and report state are known.
        supportInvalidateOptionsMenu();

        // media
        if (!ArrayUtils.isEmpty(klip.mediaInfos)) {
            mediaPager = ViewUtils.findViewById2(klipHeader, R.id.pnl_media_pager);
            mediaPager.setPageTransformer(true, new CarouselPageTransformer());

            MediaPagerAdapter adapter = new MediaPagerAdapter(this, klip.id, klip.mediaInfos);
            mediaPager.setAdapter(adapter);
            // hasMedia counts only picture media, so a klip whose media has no pictures still has
            // its media panel hidden below, even though the pager received an adapter.
            hasMedia = MediaUtils.countPictureMedia(klip.mediaInfos) > 0;

            // The page indicator appears only with two or more pages, and it also forwards page
            // changes to this activity.
            if (adapter.medias.size() > 1) {
                CirclePageIndicator pageIndicator = ViewUtils.findViewById2(klipHeader,
                        R.id.pnl_pager_indicator);
                pageIndicator.setViewPager(mediaPager);
                pageIndicator.setVisibility(View.VISIBLE);
                pageIndicator.setOnPageChangeListener(this);
            }
        }
        if (!hasMedia) {
            ViewUtils.findViewById2(klipHeader, R.id.pnl_media).setVisibility(View.GONE);
        }

        // view count
        ViewUtils.setBadgeCount(
                ViewUtils.<TextView>findViewById2(klipHeader, R.id.txt_view), klip.viewCount);

        // love count
        loveCountView = ViewUtils.findViewById2(klipHeader, R.id.txt_love);
        ViewUtils.setBadgeCount(loveCountView, klip.loveCount);

        // header
        ImageView imgAvatar = ViewUtils.findViewById2(klipHeader, R.id.img_avatar);
        View btnAvatar = ViewUtils.findViewById2(klipHeader, R.id.btn_avatar);
        TextView txtAuthor = ViewUtils.findViewById2(klipHeader, R.id.txt_name);
        // A klip with no author shows its topic as the header, with a click that opens the topic.
        // The topic card is then hidden further down.
        boolean topicAsAuthor = klip.author == null;
        if (topicAsAuthor) {
            if (klip.topic != null) {
                if (klip.topic.profile != null) {
                    Glide.with(this).load(klip.topic.profile).crossFade().into(imgAvatar);
                } else {
                    imgAvatar.setImageResource(R.drawable.avatar_default);
                }

                txtAuthor.setText(klip.topic.name);
                View.OnClickListener listener = new TopicClickListener(this);
                txtAuthor.setOnClickListener(listener);
                btnAvatar.setOnClickListener(listener);
            }
        } else {
            // For an author that was not found, the header gets the default avatar and an "unknown
            // user" label, and no click listener.
            if (klip.author.status == Author.AuthorStatus.NOT_FOUND) {
                imgAvatar.setImageResource(R.drawable.avatar_default);
                txtAuthor.setText(R.string.unknown_user);

            } else {
                if (!ArrayUtils.isEmpty(klip.author.photos)) {
                    String photo = klip.author.photos[0];
                    Glide.with(this).load(photo).crossFade().into(imgAvatar);
                } else {
                    imgAvatar.setImageResource(R.drawable.avatar_default);
                }

                txtAuthor.setText(klip.author.displayName);
                View.OnClickListener listener = new AuthorClickListener(this);
                txtAuthor.setOnClickListener(listener);
                btnAvatar.setOnClickListener(listener);
            }
        }

        TextView txtCreated = ViewUtils.findViewById2(klipHeader, R.id.txt_created);
        txtCreated.setText(DateHelper.getRelativeTimeString(klip.created));
        // Puts the provider's icon next to the relative creation time.
        ViewUtils.setDrawables(txtCreated, SocialProviders.iconResource(klip.provider), 0);

        // content
        ViewUtils.setText(klipHeader, R.id.txt_content, klip.text);

        // tags

        ViewGroup topicGroup = ViewUtils.findViewById2(klipHeader, R.id.pnl_topic);
        topicGroup.removeAllViews();

        View topicCardView = ViewUtils.findViewById2(klipHeader, R.id.pnl_topic_card);
        if (!topicAsAuthor) {
            topicCardView.setVisibility(View.VISIBLE);

            // The topics array takes precedence over the single topic. Null entries are skipped,
            // and the card is hidden when nothing was added.
            if (klip.topics != null) {
                for (EmbeddedTopic topic : klip.topics) {
                    if (topic != null) {
                        topicGroup.addView(createTopicView(topic, topicGroup));
                    }
                }
            } else if (klip.topic != null) {
                topicGroup.addView(createTopicView(klip.topic, topicGroup));
            }

            if (topicGroup.getChildCount() == 0) {
                topicCardView.setVisibility(View.GONE);
            }
        } else {
            topicCardView.setVisibility(View.GONE);
        }

        ViewGroup categoryGroup = ViewUtils.findViewById2(klipHeader, R.id.pnl_category);
        categoryGroup.removeAllViews();
        if (klip.categories != null) {
            // Categories are shown in CategoryList order. Unknown ones produce null views and are
            // skipped, and if none remain the "etc" category is shown, provided it is itself
            // known.
            for (String category : CategoryList.sortByOrder(klip.categories)) {
                View view = createCategoryView(category, categoryGroup);
                if (view != null) {
                    categoryGroup.addView(view);
                }
            }
        }
        if (categoryGroup.getChildCount() == 0) {
            View view = createCategoryView("etc", categoryGroup);
            if (view != null) {
                categoryGroup.addView(view);
            }
        }

        // comments
        ViewUtils.setOnClick(commentEmptyView, R.id.btn_comment_retry, new CommentRetryClickListener(this));

        commentCountView = ViewUtils.findViewById2(klipHeader, R.id.txt_comment);

        // The adapter starts from klip.comments, which is null or partial when comments are
        // fetched separately at the end of this method.
        commentAdapter = new CommentAdapter(this, getSupportFragmentManager(), klip.comments);
        commentAdapter.userLanguage = language;
        commentAdapter.klipId = klip.id;
        // Author taps inside a comment open that user's profile through openUser, which ignores
        // empty ids.
        commentAdapter.profileNavigator = userMap -> openUser(CommentAdapter.userIdOf(userMap));
        commentList.setAdapter(commentAdapter);

        Context adapterContext = this;
        // Before Honeycomb the mention dropdown is inflated with the dark theme wrapper instead of
        // the activity context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            adapterContext = new ContextThemeWrapper(this, R.style.AkTheme_Dark);
        }
        mentionAdapter = new ArrayAdapter<>(
                adapterContext, android.R.layout.simple_dropdown_item_1line);

        updateCommentCount();

        updateLoveButton();

        // The flag first means "a klip is bound and the user is logged in". Inside the block it is
        // reused to mean "and the input already has text". For example, a logged-in user with an
        // empty input gets the send button disabled below.
        boolean enableCommentView = klip != null && AuthManager.getInstance().isLoggedIn();
        loveButton.setEnabled(enableCommentView);
        commentInput.setEnabled(enableCommentView);
        sendCommentButton.setEnabled(enableCommentView);
        addCommentButton.setEnabled(enableCommentView);
        if (enableCommentView) {
            // messaging
            enableCommentView = commentInput.getText().length() > 0;

            // at-mention
            MentionDrawer mentionDrawer = MentionDrawer.Builder
                    .fromTextView(commentInput)
                    .withDefaultColor()
                    .withTheme(getTheme())
                    .build();
            commentInput.setTokenizer(new MentionTokenizer(mentionDrawer));

            updateMentionSuggestions();
            commentInput.setAdapter(mentionAdapter);
        }
        sendCommentButton.setEnabled(enableCommentView);

        // focusComment comes only from the intent extras, so a restored activity does not refocus
        // the input.
        if (focusComment) {
            commentInput.requestFocus();
        }

        translateButton = ViewUtils.findViewById2(klipHeader, R.id.btn_translate);
        translateButton.setPaintFlags(translateButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        translateButton.setOnClickListener(this);

        translateProgress = ViewUtils.findViewById2(klipHeader, R.id.progress_translate);
        translateProgress.setVisibility(View.GONE);

        translatedPanel = ViewUtils.findViewById2(klipHeader, R.id.pnl_translated);
        translatedTextView = ViewUtils.findViewById2(klipHeader, R.id.txt_translated);
        // Translation is offered when there is text and its language is unknown or differs from
        // the device language. A stored translation in the device language is shown at once in
        // place of the button; without one, the button keeps its current visibility.
        if (!StringUtils.isEmpty(klip.text)
                && (klip.language == null || !klip.language.equalsIgnoreCase(language))) {
            Translation translationItem = findTranslation();
            if (translationItem != null) {
                translatedTextView.setText(translationItem.text);
                translateButton.setVisibility(View.GONE);
                translatedPanel.setVisibility(View.VISIBLE);
            }
        } else {
            translateButton.setVisibility(View.GONE);
            translatedPanel.setVisibility(View.GONE);
        }

        // When the klip already came with comments, no second request is made. Transcript mode
        // then keeps the list scrolled to the bottom as comments are added while the end is
        // visible.
        if (!ArrayUtils.contains(requiredFields, "comments")) {
            loadComments();
        } else {
            commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    /**
     * Empty or null ids are ignored, so a topic with no id opens nothing.
     */
    final void openTopic(String topicId) {
        if (!StringUtils.isEmpty(topicId)) {
            Analytics.getInstance().trackEvent("klip", "click_topic", topicId);
            ActivityNavigator.startActivity(this, TopicDetailActivity.createIntent(this, topicId));
        }
    }

    private void openUser(String userId) {
        if (!StringUtils.isEmpty(userId)) {
            Analytics.getInstance().trackEvent("klip", "click_user", userId);
            ActivityNavigator.startActivity(this, ProfileActivity.createIntentForUser(this, userId));
        }
    }

    @Override
    public final void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Lays the pager out again for the newly selected page.
     */
    @Override
    public final void onPageSelected(int i) {
        if (mediaPager != null) {
            mediaPager.requestLayout();
        }
    }

    /**
     * LayoutTransitions.createFor is applied to the header while the user drags. On Honeycomb and
     * later the transition is removed again when scrolling goes idle.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                if (klipHeader != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    klipHeader.setLayoutTransition(null);
                }
                break;

            case ViewPager.SCROLL_STATE_DRAGGING:
                LayoutTransitions.createFor(klipHeader);
                break;
        }
    }

    /**
     * Returns the first translation whose language equals the device language, ignoring case, or
     * null. For example, "zh-TW" matches a translation tagged "ZH-tw".
     */
    private Translation findTranslation() {
        if (!ArrayUtils.isEmpty(klip.translations)) {
            for (Translation translation : klip.translations) {
                if (translation.language.equalsIgnoreCase(language)) {
                    return translation;
                }
            }
        }
        return null;
    }

    /**
     * The delete button from the shared tag layout is hidden here. The topic id rides in the view
     * tag, and taps are ignored while the activity is finishing.
     */
    private View createTopicView(EmbeddedTopic topic, ViewGroup parent) {
        View view = inflater.inflate(R.layout.pnl_tag_topic, parent, false);
        ViewUtils.findViewById2(view, R.id.btn_delete).setVisibility(View.GONE);

        ImageView profileView = ViewUtils.findViewById2(view, R.id.img_avatar);
        if (!StringUtils.isEmpty(topic.profile)) {
            Glide.with(this).load(topic.profile).crossFade().into(profileView);
        } else {
            profileView.setImageResource(R.drawable.avatar_default);
        }

        TextView nameView = ViewUtils.findViewById2(view, R.id.txt_name);
        nameView.setText(topic.name);

        view.setTag(topic.id);
        view.setOnClickListener(v -> {
            if (!isFinishing()) {
                openTopic((String) v.getTag());
            }
        });
        return view;
    }

    /**
     * Returns null for a category CategoryList does not know, and callers skip null views.
     */
    private View createCategoryView(String category, ViewGroup parent) {
        if (CategoryList.findCategory(category) == null) {
            return null;
        }

        TextView textView = (TextView) inflater.inflate(R.layout.pnl_tag_category, parent, false);
        textView.setCompoundDrawablesWithIntrinsicBounds(
                null, CategoryList.getCategoryIcon(category), null, null);
        textView.setText(CategoryList.getDisplayTextResId(category));

        textView.setTag(category);
        textView.setOnClickListener(v -> {
            if (!isFinishing()) {
                String categoryName = (String) v.getTag();
                Analytics.getInstance().trackEvent("klip", "click_category", categoryName);
                ActivityNavigator.startActivity(this,
                        KlipTabsActivity.createIntent(this, categoryName));
            }
        });
        return textView;
    }

    /**
     * Hides the empty/loading panel whatever the count is, including zero, and then writes the
     * adapter count to the badge.
     */
    final void updateCommentCount() {
        commentEmptyView.setVisibility(View.GONE);
        ViewUtils.setBadgeCount(commentCountView, commentAdapter.getCount());
    }

    /**
     * Every button does nothing until a klip is bound.
     */
    @Override
    public void onClick(View v) {
        if (klip != null) {
            if (v == translateButton) {
                // The button is swapped for a progress spinner while TranslateCallback waits for
                // the result.
                translateButton.setVisibility(View.GONE);
                translateProgress.setVisibility(View.VISIBLE);

                KlipApi klipApi = ApiClient.getService(KlipApi.class);
                klipApi.requestTranslation(
                        klip.id, language, new TranslateCallback(this));

            } else if (v == sendCommentButton) {
                if (commentInput != null) {
                    CharSequence text = commentInput.getText();
                    if (!TextUtils.isEmpty(text)) {
                        // Disabled before the request goes out, so a second tap cannot post the
                        // same text again.
                        sendCommentButton.setEnabled(false);

                        // Each MentionInfo.Id span becomes a user mention with its start offset,
                        // its length, its visible text and the span's value. For example, a span
                        // covering 5 to 11 gives offset 5 and length 6. When there are no spans,
                        // mentions stays null.
                        Mention[] mentions = null;
                        if (text instanceof Spanned) {
                            Spanned spanned = (Spanned) text;
                            final int length = text.length();
                            MentionInfo.Id[] ids = spanned.getSpans(
                                    0, length, MentionInfo.Id.class);
                            if (!ArrayUtils.isEmpty(ids)) {
                                List<Mention> mentionList = new ArrayList<>(ids.length);
                                for (MentionInfo.Id span : ids) {
                                    int start = spanned.getSpanStart(span);
                                    int end = spanned.getSpanEnd(span);

                                    String displayText = text.subSequence(start, end).toString();
                                    Mention mention = Mention.createUserMention(
                                            start, end - start, displayText, span.getValue());
                                    mentionList.add(mention);
                                }
                                mentions = mentionList.toArray(new Mention[mentionList.size()]);
                            }
                        }

                        ApiClient.getService(KlipApi.class).addComment(
                                klip.id, text.toString(), mentions, new CommentPostCallback(this));
                    }
                }
            } else if (v == loveButton) {
                // Without a verified login the tap is not honoured. The button is first reset to
                // the klip's real loved state, because the click has already toggled it.
                if (AuthManager.getInstance().isVerifiedLogin()) {
                    toggleLove();
                } else {
                    updateLoveButton();
                    requestVerification(VERIF_ACTION_LOVE);
                }
            } else if (v == addCommentButton) {
                if (AuthManager.getInstance().isVerifiedLogin()) {
                    showCommentInput();
                } else {
                    requestVerification(VERIF_ACTION_COMMENT);
                }
            } else if (v.getId() == R.id.btn_close) {
                hideCommentInput();

            }
        }
    }

    /**
     * An unknown action type is logged and returns before anything is stored or shown. Otherwise
     * the code is remembered for saving, and an existing verification dialog is reused with a new
     * listener.
     */
    private void requestVerification(byte actionType) {
        String source = "";
        switch (actionType) {
            case VERIF_ACTION_LOVE: source = "klipDetail/love"; break;
            case VERIF_ACTION_COMMENT: source = "klipDetail/comment"; break;
            default:
                Logger.logWarning("Unknown action type: " + actionType);
                return;
        }

        this.verificationActionStatus = actionType;

        UserMention verification = new UserMention(source);
        FragmentManager fragmentManager = getSupportFragmentManager();
        VerificationCallback callback = new VerificationCallback(this);
        ActivityHolder<KlipDetailActivity> holder = new ActivityHolder<>(this);
        String verificationSource = verification.mention;
        EmailVerificationCallback verificationCallback =
                new EmailVerificationCallback(holder, callback, verificationSource);
        Fragment fragment = fragmentManager.findFragmentByTag("verificationDialog");
        UserMention.VerificationDialogListener listener =
                new UserMention.VerificationDialogListener(fragmentManager, verificationCallback, verification.mention);
        if (fragment instanceof ConfirmDialogFragment) {
            ((ConfirmDialogFragment) fragment).setListener(listener);
        } else {
            ConfirmDialogFragment.Builder builder = new ConfirmDialogFragment.Builder();
            builder.messageResId = R.string.err_no_write_permission;
            builder.positiveResId = R.string.email_confirm_verify;
            builder.listener = listener;
            builder.build().show(fragmentManager, "verificationDialog");
        }
    }

    /**
     * Slides the comment panel up, focuses it and asks for the soft keyboard on the input.
     */
    final void showCommentInput() {
        commentPanel.setVisibility(View.VISIBLE);
        commentPanel.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.slide_up_short));
        commentPanel.requestFocus();

        final InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.showSoftInput(commentInput, 0);
    }

    final void hideCommentInput() {
        // Clearing the text on hide means a reopened panel always starts empty.
        commentInput.setText(null);
        commentPanel.setVisibility(View.GONE);
        commentPanel.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.slide_down_short));
        commentPanel.clearFocus();

        final InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }

    /**
     * Suggests the author, when status isNone, and every commenter, excluding the logged-in user.
     * Duplicates collapse only as far as AtMentionInfo's equals and hashCode allow. Comments without
     * a user are skipped.
     */
    final void updateMentionSuggestions() {
        // Notifications stay off while the list is rebuilt.
        mentionAdapter.setNotifyOnChange(false);
        mentionAdapter.clear();

        String myUserId = AuthManager.getInstance().getUserId();

        Set<AtMentionInfo> mentions = new HashSet<>();

        Author author = klip.author;
        if (author != null && Author.AuthorStatus.isNone(author.status)
                && !ObjectUtils.equalsNullSafe(myUserId, author.id)) {
            mentions.add(new AtMentionInfo(
                    author.id, author.displayName, ArrayUtils.firstOrNull(author.photos)));
        }


        if (!ArrayUtils.isEmpty(klip.comments)) {
            for (Comment comment : klip.comments) {
                if (comment.user != null && !ObjectUtils.equalsNullSafe(myUserId, comment.user.id)) {
                    EmbeddedUser user = comment.user;
                    mentions.add(new AtMentionInfo(user.id, user.name, user.profile));
                }
            }
        }

        ViewUtils.addAllItems(mentionAdapter, mentions);
    }

    /**
     * Does nothing before bind. The empty panel shows a spinner and no retry button while only
     * "comments" is fetched, and CommentsLoadCallback handles the result.
     */
    final void loadComments() {
        if (klip != null) {
            commentEmptyView.setVisibility(View.VISIBLE);
            ViewUtils.findViewById2(commentEmptyView, R.id.btn_comment_retry)
                    .setVisibility(View.GONE);
            ViewUtils.findViewById2(commentEmptyView, R.id.progress_comment)
                    .setVisibility(View.VISIBLE);

            String[] fields = new String[] { "comments" };

            KlipApi klipApi = ApiClient.getService(KlipApi.class);
            CommentsLoadCallback callback = new CommentsLoadCallback(this);
            klipApi.getKlip(fields, klip.id, callback);
        }
    }

    /**
     * Both the count drawable and the button's checked state follow klip.isLovedByMe, so calling
     * this also undoes a click that was not applied. Before bind it does nothing.
     */
    final void updateLoveButton() {
        if (loveCountView != null && klip != null) {
            ViewUtils.setBadgeCount(loveCountView, klip.loveCount);

            if (klip.isLovedByMe) {
                ViewUtils.setDrawables(loveCountView, R.drawable.ic_loved, 0);
                loveButton.setChecked(true);
            } else {
                ViewUtils.setDrawables(loveCountView, R.drawable.ic_love, 0);
                loveButton.setChecked(false);
            }
        }
    }

    /**
     * The request depends on the current state: a loved klip is unloved, any other is loved. The
     * klip itself is not changed here.
     */
    final void toggleLove() {
        if (klip != null) {
            KlipApi klipApi = ApiClient.getService(KlipApi.class);

            if (klip.isLovedByMe) {
                klipApi.unloveKlip(klip.id, new UnloveCallback(this));
            } else {
                klipApi.loveKlip(klip.id, new LoveCallback(this));
            }
        }
    }

    static void deleteKlip(KlipDetailActivity activity, int which) {
        // Other buttons and a missing klip do nothing.
        if (which == DialogInterface.BUTTON_POSITIVE && activity.klip != null) {
            // The progress view covers the screen while DeleteKlipCallback waits for the result.
            activity.showProgressView();
            ApiClient.getService(KlipApi.class)
                    .deleteKlip(activity.klip.id, new DeleteKlipCallback(activity));
        }
    }

    /**
     * Assumes klip.topic is set. bindKlip attaches TopicClickListener only when a topic exists.
     */
    static void openTopicOfKlip(KlipDetailActivity activity) {
        activity.openTopic(activity.klip.topic.id);
    }

    /**
     * Assumes klip.author is set. bindKlip attaches AuthorClickListener only for an author that
     * was found.
     */
    static void openAuthor(KlipDetailActivity activity) {
        activity.openUser(activity.klip.author.id);
    }

    /**
     * Runs bus events against the activity through WeakActivityHandler. klipId stays null until
     * bindKlip sets it, and until then report events are ignored.
     */
    private static final class KlipEventSubscriber extends WeakActivityHandler<KlipDetailActivity> {
        String klipId;

        KlipEventSubscriber(KlipDetailActivity activity) {
            super(activity);
        }

        @Subscribe
        public final void onCommentRemoved(CommentHolder holder) {
            // The removed comment is applied through ifPresent with a CommentRemoveAction.
            ifPresent(new CommentRemoveAction(holder));
        }

        @Subscribe
        public final void onPostReported(StringPair sp) {
            // Only reports of type "Post" for this klip refresh the menu, so reports of other
            // items or other klips are ignored.
            if (klipId != null && sp.second.equals("Post") && sp.first.equals(klipId)) {
                ifPresent(MenuRefreshCallback.getInstance());
            }
        }
    }
}
