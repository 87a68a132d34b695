/*
 * Builds a new klip from typed text, an optional image or video chosen in a child media picker, a
 * set of topics and a category, then hands it to NewKlipService for background upload. The topic
 * and category sets are kept across recreation through the saved state, together with the media
 * and the preselected-topics flag. Media arrives either from the picker's listener or from the
 * arguments passed to newInstance, and setMedia then swaps the picker for the media panel or back.
 * Without preselected topics the Next item opens the topic picker, whose result leads to submit;
 * with them the Done item submits directly, and submit asks for a category in a dialog when none
 * is set.
 */
package com.ellenor.allklips.klip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.CategoryList;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.app.ImageViewerActivity;
import com.ellenor.allklips.common.app.ListenableFragment;
import com.ellenor.allklips.common.data.ImageData;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.Category;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.model.klip.PictureInfo;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.CollectionUtils;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.ImageSizeUtils;
import com.ellenor.allklips.common.util.LayoutTransitions;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.MenuUtils;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.util.YoutubeIntents;
import com.ellenor.allklips.topic.MinimalTopic;
import com.ellenor.allklips.topic.RecentTopics;
import com.ellenor.allklips.topic.SelectedTopics;
import com.ellenor.allklips.topic.TopicCategoryResolver;
import com.ellenor.allklips.topic.TopicPickerActivity;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NewKlipFragment extends ListenableFragment {
    private static final String ARG_INITIAL_TEXT = "initialText";
    private static final String ARG_INITIAL_MEDIA = "initialMedia";
    private static final String ARG_TOPICS = "topics";
    private static final String SI_MEDIA_DATA = "mediaData";
    private static final String SI_SELECTED_TOPICS = "selectedTopics";
    private static final String SI_SELECTED_CATEGORIES = "selectedCategories";
    private static final String SI_HAS_PRESELECTED_TOPICS = "hasPreselectedTopics";
    /**
     * Request code passed to startForResult for the topic picker and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_TOPIC_PICKER = 111;

    /**
     * Media currently attached to the klip; null or invalid means none, in which case setMedia
     * shows the picker. Saved under SI_MEDIA_DATA and passed to the upload service as is.
     */
    private MediaData mediaData;
    /**
     * Assigned in onViewStateRestored only when the child found in the picker slot is a
     * ListenableFragment; setMedia shows or hides it in its transaction.
     */
    private Fragment mediaPickerFragment;
    /**
     * Holds at most one name, because setCategory clears the set before adding; an empty set makes
     * submit open the category dialog.
     */
    private AbstractSet<String> selectedCategories;
    /**
     * Grows from argument topics and a video's related topics, and is replaced wholesale by a
     * topic picker result.
     */
    private Set<MinimalTopic> selectedTopics;
    /**
     * True only when the arguments carried topics; it chooses between the Next and Done menu items
     * and is restored from the saved state.
     */
    private boolean hasPreselectedTopics;

    /**
     * The topics key is written only for a non-empty list, so a null or empty list later reads
     * back as null and leaves the klip without preselected topics.
     */
    public static NewKlipFragment newInstance(String initialText, MediaData initialMedia, ArrayList<MinimalTopic> topics) {
        Bundle args = new Bundle();
        args.putString(ARG_INITIAL_TEXT, initialText);
        args.putParcelable(ARG_INITIAL_MEDIA, initialMedia);
        if (!CollectionUtils.isEmpty(topics)) {
            args.putParcelableArrayList(ARG_TOPICS, topics);
        }
        NewKlipFragment fragment = new NewKlipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        List<String> categories;
        List<MinimalTopic> topics;
        // On first creation both sets start empty and hasPreselectedTopics stays false until
        // onViewStateRestored reads the arguments.
        if (savedInstanceState != null) {
            categories = savedInstanceState.getStringArrayList(SI_SELECTED_CATEGORIES);
            topics = savedInstanceState.getParcelableArrayList(SI_SELECTED_TOPICS);
            hasPreselectedTopics = savedInstanceState.getBoolean(SI_HAS_PRESELECTED_TOPICS);
        } else {
            categories = null;
            topics = null;
        }
        // Restored lists are copied into HashSets so later additions and clears do not touch the
        // Bundle's lists.
        selectedCategories = categories != null ? new HashSet<>(categories) : new HashSet<>();
        selectedTopics = topics != null ? new HashSet<>(topics) : new HashSet<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_new_klip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.pnl_content);
        LayoutTransitions.createFor(viewGroup);

        ViewUtils.setOnClick(view, R.id.btn_change_media, NewKlipClickListener.create(this));

        // With no signed-in user the name and avatar keep their layout defaults; otherwise only
        // the first of the user's photos is loaded.
        User author = AuthManager.getInstance().user;
        if (author != null) {
            ViewUtils.setText(view, R.id.txt_name, author.getDisplayableName());

            if (!ArrayUtils.isEmpty(author.photos)) {
                ImageView imageView = ViewUtils.findViewById2(view, R.id.img_avatar);
                Glide.with(this)
                        .load(author.photos[0])
                        .crossFade().into(imageView);
            }
        }

        TextView editText = getContentEditText();
        if (editText != null) {
            editText.setOnFocusChangeListener(NewKlipFocusListener.getInstance());
        }
    }

    /**
     * Builds one topic chip, appending a comma to every chip but the last and putting the tag icon
     * only on the first. For topics A, B, C the chips read "A," with the icon, then "B,", then
     * "C"; a single topic is both first and last, so it gets the icon and no comma.
     */
    private static View createTopicView(MinimalTopic topic, LayoutInflater inflater, ViewGroup container, boolean first, boolean last) {
        View view = inflater.inflate(R.layout.pnl_tag_topic_mini, container, false);

        TextView textView = ViewUtils.setText(view, R.id.txt_name, last ? topic.name : (topic.name + ","));
        if (textView != null && first) {
            ViewUtils.setDrawables(textView, R.drawable.ic_tag, 0);
        }
        return view;
    }

    /**
     * Runs after onViewCreated, so the views and the child picker exist; it wires the picker
     * listener first, then restores media from the saved state or, on first creation, applies the
     * arguments.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        View view = getView();
        if (view != null) {
            view.requestFocus();
        }

        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.frg_media_picker);
        if (fragment instanceof ListenableFragment) {
            mediaPickerFragment = fragment;
            ((ListenableFragment) fragment).setListener((code, data) -> {
                Logger.logDebug("on fragment result: code=" + code + ", data=" + data);
                MediaData mediaData;
                // Any result other than RESULT_OK becomes null media, which setMedia treats as
                // clearing the attachment and showing the picker again.
                if (code == Activity.RESULT_OK) {
                    mediaData = MediaPickerFragment.getMediaData(data);
                } else {
                    mediaData = null;
                }
                // The media is not applied inside the listener itself; it is wrapped in a
                // MediaDataRunnable and handed to runWhenResumed.
                runWhenResumed(MediaDataRunnable.create(this, mediaData));
            });
        }

        // 이전에 지정한 콘텐츠가 있으면 복귀한다.
        if (savedInstanceState != null) {
            // Topics and categories were already restored in onCreate; the topics panel is filled
            // only in the first-creation branch below.
            MediaData mediaData = savedInstanceState.getParcelable(SI_MEDIA_DATA);
            if (mediaData != null) {
                setMedia(mediaData);
            }
        } else {
            Bundle args = getArguments();
            if (args != null) {
                // initial text & media
                String initialText = args.getString(ARG_INITIAL_TEXT);
                MediaData initialMedia = args.getParcelable(ARG_INITIAL_MEDIA);
                // The initial content is deferred through runWhenResumed only when there is
                // non-empty text or media to apply.
                if (!StringUtils.isEmpty(initialText) || initialMedia != null) {
                    runWhenResumed(MediaAddRunnable.create(this, initialText, initialMedia));
                }

                Collection<MinimalTopic> topics = args.getParcelableArrayList(ARG_TOPICS);
                if (!CollectionUtils.isEmpty(topics)) {
                    hasPreselectedTopics = true;
                    addTopics(topics);

                    // The category becomes the most frequent one among the given topics, or "etc"
                    // when none resolves, so a klip with preselected topics always has a category
                    // and submit skips the dialog.
                    Category category = TopicCategoryResolver.getMostFrequentCategory(topics);
                    setCategory(category == null ? "etc" : category.name);

                    ViewGroup topicsPanel = ViewUtils.findViewById2(getView(), R.id.pnl_topics);
                    if (topicsPanel != null) {
                        topicsPanel.setVisibility(View.VISIBLE);

                        LayoutInflater inflater = getActivity().getLayoutInflater();

                        // The first chip is taken separately so only it is flagged first, and
                        // hasNext after each next tells whether that chip is the last.
                        Iterator<MinimalTopic> i = topics.iterator();
                        if (i.hasNext()) {
                            topicsPanel.addView(createTopicView(i.next(), inflater, topicsPanel, true, !i.hasNext()));
                        }
                        while (i.hasNext()) {
                            topicsPanel.addView(createTopicView(i.next(), inflater, topicsPanel, false, !i.hasNext()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both sets are copied into ArrayLists because the Bundle stores lists, not sets; onCreate
        // turns them back into sets.
        super.onSaveInstanceState(outState);
        // 콘텐츠 선택 정보를 저장한다.
        outState.putParcelable(SI_MEDIA_DATA, mediaData);
        outState.putParcelableArrayList(SI_SELECTED_TOPICS, new ArrayList<>(selectedTopics));
        outState.putStringArrayList(SI_SELECTED_CATEGORIES, new ArrayList<>(selectedCategories));
        outState.putBoolean(SI_HAS_PRESELECTED_TOPICS, hasPreselectedTopics);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frg_new_klip, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the two items is visible: Next leads to the topic picker, Done submits at
        // once.
        MenuUtils.setVisible(menu, R.id.menu_next, !hasPreselectedTopics);
        MenuUtils.setVisible(menu, R.id.menu_done, hasPreselectedTopics);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_next:
                handled = true;
                if (validateContent()) {
                    // Content is validated before leaving for the picker, and the current topics
                    // are passed along as its starting selection.
                    ActivityNavigator.startForResult(this, TopicPickerActivity.createIntent(getActivity(), new SelectedTopics(selectedTopics)), REQUEST_TOPIC_PICKER);
                }
                break;

            case R.id.menu_done:
                handled = true;
                if (validateContent()) {
                    submit();
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * 입력된 콘텐츠가 유효한지 검증한다.
     *
     * @return 유효한 콘텐츠인 경우 true, 아니면 false를 반환한다.
     */
    private boolean validateContent() {
        boolean valid;
        // && binds tighter than ||, so content is valid when the media is present and valid, or
        // when the trimmed text is non-empty; whitespace-only text with no media shows the toast
        // and fails.
        if (mediaData != null && mediaData.isValid() || !StringUtils.isEmpty(getContentText())) {
            valid = true;
        } else {
            ToastBuilder.showShortMessageRes(R.string.msg_no_klip_contents);
            valid = false;
        }
        return valid;
    }

    /**
     * Adds to the current selection without removing anything; null or empty input changes
     * nothing.
     */
    private void addTopics(Collection<MinimalTopic> topics) {
        if (!CollectionUtils.isEmpty(topics)) {
            // update selected topics
            selectedTopics.addAll(topics);
        }
    }

    /**
     * Replaces any earlier category; a null or empty name just clears the set, so hasCategories
     * turns false.
     */
    private void setCategory(String category) {
        // update selected categories
        selectedCategories.clear();
        if (!StringUtils.isEmpty(category)) {
            selectedCategories.add(category);
        }

        Logger.logDebug("Selected category: " + category);
    }

    private boolean hasCategories() {
        return !selectedCategories.isEmpty();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A cancelled picker does nothing. On RESULT_OK the picker's topics replace the
            // selection, and a category is chosen only if none is set yet: the picker's own choice
            // first, otherwise the most frequent category among the topics. submit runs even when
            // the result carries no topics.
            case REQUEST_TOPIC_PICKER:
                if (resultCode == Activity.RESULT_OK) {
                    SelectedTopics allTopics = TopicPickerActivity.getSelectedTopics(data);
                    if (allTopics != null) {
                        Set<MinimalTopic> topics = allTopics.getTopics();
                        selectedTopics.clear();
                        addTopics(topics);

                        if (!hasCategories()) {
                            Category category = TopicPickerActivity.getSelectedCategory(data);
                            if (category == null) {
                                category = TopicCategoryResolver.getMostFrequentCategory(allTopics.getTopics());
                            }
                            if (category != null) {
                                setCategory(category.name);
                            }
                        }
                    }

                    submit();
                }
                break;
        }
    }

    /**
     * Returns null when the view is not created yet; callers check for that.
     */
    final TextView getContentEditText() {
        return ViewUtils.findViewById2(getView(), R.id.edt_content);
    }

    /**
     * An ImageView with zero width has not been laid out yet, so loading is deferred to a pre-draw
     * listener, which lets loadImage read a real width. Tapping the image opens its URI.
     */
    private void showImage(ImageView img_klip, Uri uri, int pw, int ph) {
        img_klip.setOnClickListener(UriClickListener.create(this, uri));

        if (img_klip.getWidth() > 0) {
            loadImage(img_klip, uri, pw, ph);
        } else {
            ViewTreeObserver observer = img_klip.getViewTreeObserver();
            observer.addOnPreDrawListener(new ImagePreDrawListener(this, img_klip, uri, pw, ph));
        }

        ViewUtils.setVisibility(getView(), R.id.pnl_media, View.VISIBLE);
    }

    /**
     * Downscales only when the view is narrower than the picture, keeping the aspect ratio. For pw
     * 1200, ph 800 and a 600 px wide view, h = 800 / 1200 * 600 = 400, so Glide loads at 600 x
     * 400; a view at least 1200 px wide loads without an override.
     */
    static void loadImage(ImageView img_klip, Uri uri, int pw, int ph) {
        int w = img_klip.getWidth();

        DrawableTypeRequest<Uri> builder =
                Glide.with(img_klip.getContext())
                        .load(uri);
        if (w < pw) {
            int h = (int) ((float) ph / pw * w);
            builder.override(w, h);
        }
        builder.into(img_klip);
    }

    /**
     * Stores the media and, when the image view exists, updates the layout in one child
     * transaction: no valid media hides the media panel and shows the picker; valid media shows
     * the panel, fills it by type and hides the picker. Without the image view only the field
     * changes.
     */
    private void setMedia(MediaData data) {
        mediaData = data;

        ImageView img_klip = ViewUtils.findViewById2(getView(), R.id.img_klip);
        if (img_klip != null) {
            android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            if (mediaData == null || !mediaData.isValid()) {
                // 유효한 엔터가 없는 경우: 엔터 기능 설정 영역을 표시하고, 엔터 첨부 영역은 보이지 않게 한다.
                img_klip.setImageDrawable(null);
                img_klip.setOnClickListener(null);

                ViewUtils.setVisibility(getView(), R.id.pnl_media, View.GONE);

                transaction.show(mediaPickerFragment);
            } else {
                ViewUtils.setVisibility(getView(), R.id.pnl_media, View.VISIBLE);

                switch (mediaData.getMediaType()) {
                    case MediaData.TYPE_IMAGE:
                        ViewUtils.setVisibility(getView(), R.id.btn_play_video, View.GONE);

                        ImageData imageData = mediaData.image;
                        // Measuring is asynchronous; a null size leaves the image empty, though
                        // the media panel is already visible.
                        ImageSizeUtils.measure(imageData, size -> {
                            if (size != null) {
                                showImage(img_klip, imageData.uri, size.width, size.height);
                            }
                        });
                        break;
                    case MediaData.TYPE_VIDEO:
                        ViewUtils.setVisibility(getView(), R.id.btn_play_video, View.VISIBLE);
                        VideoData video = mediaData.video;
                        Media media = video.getMedia();
                        String videoId = media != null ? media.uniqueId : null;
                        // videoId is null when the video has no Media; playVideo then ignores the
                        // tap.
                        ViewUtils.setOnClick(getView(), R.id.btn_play_video, PlayVideoClickListener.create(this, videoId));

                        // set related mini topics into selected topics
                        Topic[] relatedTopics = video.getRelatedTopics();
                        if (!ArrayUtils.isEmpty(relatedTopics)) {
                            HashSet<MinimalTopic> mini = new HashSet<>();
                            for (Topic topic : relatedTopics) {
                                if (topic != null) {
                                    mini.add(new MinimalTopic(topic));
                                }
                            }
                            addTopics(mini);

                            // pick category
                            if (!hasCategories()) {
                                Category category = TopicCategoryResolver.getMostFrequentCategory(mini);
                                if (category != null) {
                                    setCategory(category.name);
                                }
                            }
                        }

                        // set the pre-loading image
                        DisplayMetrics metrics = DimensionUtil.getDisplayMetrics();
                        // The preview uses the picture whose size is closest to the screen width;
                        // without a usable URL no preview is shown, but the play button still is.
                        PictureInfo pictureInfo = media == null ? null
                                : MediaUtils.findClosestPicture(media.pictures, metrics.widthPixels);
                        if (pictureInfo != null && !StringUtils.isEmpty(pictureInfo.url)) {
                            showImage(img_klip, Uri.parse(pictureInfo.url), pictureInfo.width, pictureInfo.height);
                        }
                        break;
                    default:
                        break;
                }

                // 미디어(엔터) 선택기를 보이지 않게 한다.
                transaction.hide(mediaPickerFragment);
            }

            transaction.commit();
        }
    }

    /**
     * Returns "" when the editor is missing, and trims the text, so spaces alone count as empty.
     */
    private String getContentText() {
        TextView text = getContentEditText();
        return text == null ? "" : String.valueOf(text.getText()).trim();
    }

    /**
     * The ids follow HashSet iteration order, not the order in which topics were chosen.
     */
    private String[] getTopicIds() {
        String[] topicIds = new String[selectedTopics.size()];
        int index = 0;
        for (MinimalTopic topic : selectedTopics) {
            topicIds[index++] = topic.id;
        }
        return topicIds;
    }

    /**
     * Without a category it opens a list dialog; choosing an item leads to onCategorySelected,
     * which sets the category and calls submit again, now taking the upload branch. The Cancel
     * button only dismisses, and nothing is uploaded.
     */
    final void submit() {
        if (!hasCategories()) {
            // show a popup to select categories
            Analytics.getInstance().trackEvent("newKlip", "no_categories", ArrayUtils.join(getTopicIds(), null));
            List<Category> categories = CategoryList.getCategories();
            CharSequence[] items = new CharSequence[categories.size()];
            int index = 0;
            for (Category c : categories) {
                items[index++] = c.displayText;
            }
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle(R.string.category_required)
                    .setItems(items, ListDialogClickListener.create(this, categories))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            User author = AuthManager.getInstance().user;
            Klip klip = new Klip();
            klip.provider = "atk";
            klip.authorId = author.id;

            String text = getContentText();
            // Empty text leaves klip.text unset instead of sending an empty string.
            if (!StringUtils.isEmpty(text)) {
                klip.text = text;
            }
            klip.topicIds = getTopicIds();
            klip.categories = selectedCategories.toArray(new String[selectedCategories.size()]);

            // 백그라운드에서 글 및 엔터를 업로드한다.
            Context context = getActivity();
            // mediaData may be null here; the service then posts the klip with no media.
            NewKlipService.startKlipUpload(context, klip, mediaData);
            ToastBuilder.showMessageRes(R.string.msg_post_klip_background);

            // 최근 토픽 목록에 추가하고 저장을 예약한다.
            Collection<MinimalTopic> topics = this.selectedTopics;
            if (!CollectionUtils.isEmpty(topics)) {
                // Recent topics are loaded before the new ones are added, and a store is scheduled
                // after the loop.
                RecentTopics.loadRecentTopics();
                for (MinimalTopic topic : topics) {
                    RecentTopics.addRecentTopic(topic);
                }
                RecentTopics.scheduleStore();
            }

            if (callbacks != null) {
                callbacks.builder().commit();
            }
        }
    }

    // hides the soft keyboard when the content editor loses focus
    static void hideKeyboardOnFocusLost(View view, boolean hasFocus) {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; focus gain does
        // nothing.
        if (!hasFocus) {
            ((InputMethodManager) AllKlipsApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    static void openImageViewer(NewKlipFragment fragment, Uri uri) {
        ActivityNavigator.startActivity(fragment, ImageViewerActivity.createIntent(fragment.getActivity(), uri));
    }

    /**
     * The change-media button clears the media, which brings the picker back through setMedia.
     */
    static void onViewClick(NewKlipFragment fragment, View view) {
        switch (view.getId()) {
            case R.id.btn_change_media:
                fragment.setMedia(null);
                break;
            default:
                break;
        }
    }

    static void applyMedia(NewKlipFragment fragment, MediaData data) {
        fragment.setMedia(data);
    }

    static void playVideo(NewKlipFragment fragment, String videoId) {
        if (!StringUtils.isEmpty(videoId)) {
            ActivityNavigator.startActivity(fragment, YoutubeIntents.createPlayIntent(fragment.getActivity(), videoId));
        }
    }

    /**
     * Text and media are applied independently, each only when present, so text alone leaves the
     * picker visible.
     */
    static void applyInitialContent(NewKlipFragment fragment, String text, MediaData data) {
        if (!StringUtils.isEmpty(text)) {
            TextView view = fragment.getContentEditText();
            if (view != null) {
                view.setText(text);
            }
        }
        if (data != null) {
            fragment.setMedia(data);
        }
    }

    /**
     * which indexes the same list that built the dialog items in submit, so positions line up.
     */
    static void onCategorySelected(NewKlipFragment fragment, List<Category> categories, int which) {
        fragment.setCategory(categories.get(which).name);
        fragment.submit();
    }
}
