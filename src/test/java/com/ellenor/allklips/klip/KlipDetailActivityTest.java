/*
 * Exercises KlipDetailActivity against StubServer with a klip built in setUp. Alice signs up,
 * verifies, uploads a 4×3 PNG, fetches a YouTube video's media and posts a klip with both, then
 * signs out so that Bob can sign up and verify. Most tests open the screen through fromList, which
 * fetches the klip as the list API returns it and wraps it as KlipListFragment would. The screen
 * therefore starts from list data and reloads its comments, and awaitComments waits for that
 * reload. Helpers switch users with Accounts.signIn and sign the reader back in afterwards. Every
 * controller is kept in opened and destroyed in tearDown. Server state is read back through
 * serverKlip and the "records" control.
 */
package com.ellenor.allklips.klip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.ImageApi;
import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.api.MediaUploader;
import com.ellenor.allklips.common.api.UploadFile;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.app.ImageViewerActivity;
import com.ellenor.allklips.common.holder.KlipKind;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.model.klip.Comment;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.model.klip.PictureInfo;
import com.ellenor.allklips.profile.ProfileActivity;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Klips;
import com.ellenor.allklips.testing.Requests;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Toasts;
import com.ellenor.allklips.topic.TopicDetailActivity;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The klip detail screen against the stand-in server: Alice posts a klip, Bob (verified) opens it
 * from a list the way KlipListFragment does.
 */
@RunWith(RobolectricTestRunner.class)
public class KlipDetailActivityTest {
    private static final String ALICE = "alice@example.com";
    private static final String BOB = "bob@example.com";
    /** Korean, so Bob's English device offers a translation. */
    private static final String TEXT = "오늘 밤 스타라이트 라이브";
    /**
     * The video id is used both to fetch the media in setUp and to check the vnd.youtube URI the
     * video page opens.
     */
    private static final String VIDEO_ID = "abcdefghijk";

    /**
     * Application context, used for files, intents and string resources.
     */
    private Context context;
    /**
     * Alice as returned by sign-up; her id is what profile intents must carry.
     */
    private User alice;
    /** Alice's klip: a text, a photo and a YouTube video, about Starlight, in K-Pop. */
    private Klip posted;

    /** Destroyed after each test: they listen on the app's bus, which outlives the test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Alice is verified before posting, and the klip must exist before Bob signs up and reads
        // it.
        alice = Accounts.signUp("Alice", ALICE);
        Accounts.verify(ALICE);
        posted = Klips.post(TEXT, uploadPhoto(), fetchVideo(VIDEO_ID));
        Accounts.signOut();
        Accounts.signUp("Bob", BOB);
        // Bob is verified, so his loves and comments go through without the verification dialog
        // that Dave gets.
        Accounts.verify(BOB);
    }

    @After
    public void tearDown() {
        // Takes each opened screen through pause, stop and destroy, in lifecycle order.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    // ---------------------------------------------------------------------------------------
    // The jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void opensKlipFromListWithItsContents() {
        // Posts as Alice and signs Bob back in, so Bob is still the reader.
        String gone = postAsAlice("Soon gone");
        // Built while the klip is still listed, because fromList fails once it has been deleted;
        // it is reused further down.
        Intent goneIntent = fromList(gone);
        KlipDetailActivity activity = open(fromList(posted.id));
        awaitComments(activity);

        assertEquals(TEXT, text(activity, R.id.txt_content));
        assertEquals("Alice", text(activity, R.id.txt_name));
        assertFalse(text(activity, R.id.txt_created).isEmpty());
        assertEquals("0", text(activity, R.id.txt_view));
        assertEquals("0", text(activity, R.id.txt_love));
        assertEquals("0", text(activity, R.id.txt_comment));
        // Two pages, the photo at 0 and the video at 1, which the pager tests below rely on.
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pnl_pager_indicator).getVisibility());
        ViewGroup topics = activity.findViewById(R.id.pnl_topic);
        assertEquals("Starlight", text(topics.getChildAt(0), R.id.txt_name));
        ViewGroup categories = activity.findViewById(R.id.pnl_category);
        assertEquals(1, categories.getChildCount());
        assertEquals("K-Pop", ((TextView) categories.getChildAt(0)).getText().toString());

        // Opened again, its picture comes from memory at once, and its media show as high as before.
        View media = activity.findViewById(R.id.pnl_media);
        // Waits until the media panel is taller than 24 px, so its height is that of the loaded
        // picture.
        StubServer.await(() -> media.getHeight() > 24, 10000);
        // A second screen for the same klip must lay its media out at the same height at once.
        assertEquals(media.getHeight(), open(fromList(posted.id)).findViewById(R.id.pnl_media).getHeight());

        // A klip deleted after the list was loaded says so and closes as deleted.
        deleteAsAlice(gone);
        KlipDetailActivity deleted = open(goneIntent);
        StubServer.await(deleted::isFinishing, 10000);
        assertTrue(Toasts.shown(R.string.err_klip_not_exist));
        // The screen finishes with result code 2, the same code the own-deletion test expects.
        assertEquals(2, shadowOf(deleted).getResultCode());
    }

    @Test
    public void postsCommentWithMentionOfAnotherUser() {
        KlipDetailActivity activity = open(fromList(posted.id));
        awaitComments(activity);
        // The add-comment button opens the comment panel.
        activity.findViewById(R.id.btn_add_comment).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pnl_comment).getVisibility());

        // An empty comment can't be sent.
        View send = activity.findViewById(R.id.btn_comment);
        assertFalse(send.isEnabled());
        // Clicking the disabled send button must post nothing; the count of 1 further down shows
        // it didn't.
        send.performClick();

        // Bob types "@Al" and picks Alice from the suggestions.
        MentionTextView input = activity.findViewById(R.id.edt_comment);
        input.requestFocus();
        // The text is set first and the last letter appended, so the edit ends with the cursor
        // after "@Al" and filtering runs on that fragment.
        input.setText("Nice one @A");
        input.setSelection(input.length());
        input.getText().append("l");
        // Under Robolectric the suggestions don't drop down by themselves when filtering ends;
        // the widget's own showDropDown stands in for that.
        StubServer.await(() -> input.getAdapter().getCount() == 1, 10000);
        input.showDropDown();
        // Position 0 picks the first suggestion, which replaces "@Al" with "@Alice" followed by a
        // space.
        input.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals("Nice one @Alice ", input.getText().toString());
        assertTrue(send.isEnabled());
        send.performClick();

        // One comment, so the earlier click on the disabled button added none.
        StubServer.await(() -> activity.commentAdapter.getCount() == 1, 10000);
        assertEquals("1", text(activity, R.id.txt_comment));
        // The klip held by the screen is updated along with the count shown.
        assertEquals(1, activity.klip.commentCount);
        assertEquals(View.GONE, activity.findViewById(R.id.pnl_comment).getVisibility());
        // The comment also reached the server, not just the screen.
        assertEquals(1, serverKlip(posted.id).comments.length);

        // The mention shows as a link to Alice's profile.
        TextView content = activity.commentAdapter.getView(0, null, activity.commentList)
                .findViewById(R.id.txt_content);
        // The comment text carries UserProfileSpan links, one per mention.
        UserProfileSpan[] links =
                ((Spanned) content.getText()).getSpans(0, content.length(), UserProfileSpan.class);
        assertEquals(1, links.length);
        // Clicking the span opens the mentioned user's profile.
        links[0].onClick(content);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(alice.id, profile.getStringExtra("userId"));
    }

    @Test
    public void deletesOwnCommentAfterConfirming() {
        KlipDetailActivity activity = openWithCommentsOfAliceAndBob();
        assertEquals("2", text(activity, R.id.txt_comment));

        // Row 0 is Alice's "Thanks!", posted first, and Bob may not delete it.
        View alicesRow = activity.commentAdapter.getView(0, null, activity.commentList);
        assertEquals(View.GONE, alicesRow.findViewById(R.id.btn_delete).getVisibility());
        alicesRow.findViewById(R.id.txt_name).performClick();
        // Tapping a commenter's name opens that user's profile.
        assertEquals(alice.id, shadowOf(activity).getNextStartedActivity().getStringExtra("userId"));
        View bobsRow = activity.commentAdapter.getView(1, null, activity.commentList);
        View delete = bobsRow.findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Bob confirms in the dialog shown under "ConfirmDialogFragment".
        confirm(activity, "ConfirmDialogFragment");

        // Only Bob's "Great" is removed, leaving Alice's comment.
        StubServer.await(() -> activity.commentAdapter.getCount() == 1, 10000);
        assertEquals("Thanks!", activity.commentAdapter.getItem(0).text);
        assertEquals("1", text(activity, R.id.txt_comment));
        assertEquals(1, serverKlip(posted.id).comments.length);
    }

    @Test
    public void translatesKlipAndCommentIntoDeviceLanguage() {
        // Alice leaves a Korean comment so that the comment row also offers a translation.
        Accounts.signIn(ALICE);
        comment(posted.id, "고마워요");
        Accounts.signIn(BOB);
        KlipDetailActivity activity = open(fromList(posted.id));
        awaitComments(activity);

        activity.findViewById(R.id.btn_translate).performClick();
        StubServer.await(() -> activity.translatedPanel.getVisibility() == View.VISIBLE, 10000);
        // The expected translation is the text prefixed with "[en] ", the language of Bob's
        // device.
        assertEquals("[en] " + TEXT, text(activity, R.id.txt_translated));
        // The translate button hides once the translated text is shown.
        assertEquals(View.GONE, activity.translateButton.getVisibility());

        View row = activity.commentAdapter.getView(0, null, activity.commentList);
        // Each comment row has its own translate button and panel.
        row.findViewById(R.id.btn_translate).performClick();
        View panel = row.findViewById(R.id.pnl_translated);
        StubServer.await(() -> panel.getVisibility() == View.VISIBLE, 10000);
        assertEquals("[en] 고마워요", text(row, R.id.txt_translated));
    }

    @Test
    public void lovesAndUnlovesAsTheServerAnswers() {
        KlipDetailActivity activity = open(fromList(posted.id));
        awaitComments(activity);
        CompoundButton love = activity.findViewById(R.id.btn_love);

        // The count and checked state are checked only after the await, as the server answers.
        love.performClick();
        StubServer.await(() -> "1".equals(text(activity, R.id.txt_love)), 10000);
        assertTrue(love.isChecked());
        Klip onServer = serverKlip(posted.id);
        // The server records the love and reports it as Bob's.
        assertEquals(1, onServer.loveCount);
        assertTrue(onServer.isLovedByMe);

        love.performClick();
        StubServer.await(() -> "0".equals(text(activity, R.id.txt_love)), 10000);
        assertFalse(love.isChecked());
        assertEquals(0, serverKlip(posted.id).loveCount);

        // Signed out, nobody can love or comment.
        Accounts.signOut();
        // A signed-out reader gets disabled love and add-comment buttons.
        KlipDetailActivity signedOut = open(fromList(posted.id));
        assertFalse(signedOut.findViewById(R.id.btn_love).isEnabled());
        assertFalse(signedOut.findViewById(R.id.btn_add_comment).isEnabled());
    }

    @Test
    public void unverifiedUserIsAskedToVerifyEmail() {
        Accounts.signOut();
        // Dave signs up without verifying his e-mail.
        Accounts.signUp("Dave", "dave@example.com");
        KlipDetailActivity activity = open(fromList(posted.id));
        awaitComments(activity);

        activity.findViewById(R.id.btn_love).performClick();
        // The love is not applied while Dave is unverified.
        assertFalse(((CompoundButton) activity.findViewById(R.id.btn_love)).isChecked());
        confirm(activity, "verificationDialog");

        // Confirming the dialog makes a request for Dave's address reach the server, which the
        // test reads from the records.
        StubServer.await(() -> StubServer.control("records").contains("dave@example.com"), 10000);
        // The love was never sent, so the server's count stays 0.
        assertEquals(0, serverKlip(posted.id).loveCount);
    }

    @Test
    public void sharesKlipLinkBuiltFromWebUrl() {
        KlipDetailActivity activity = open(fromList(posted.id));
        shadowOf(activity).clickMenuItem(R.id.menu_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The link is the server's web address followed by /klips/ and the klip id.
        assertEquals("http://127.0.0.1:18639/klips/" + posted.id, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportReachesServerAndDisablesReporting() {
        KlipDetailActivity activity = open(fromList(posted.id));
        shadowOf(activity).clickMenuItem(R.id.menu_report);
        // Confirming the report option dialog sends the report.
        confirm(activity, "ReportOptionDialogFragment");

        // Waits for the screen's reported flag, which is set once the server has answered.
        StubServer.await(() -> activity.reported, 10000);
        assertTrue(StubServer.control("records").contains(posted.id));
        // Reporting is disabled in the rebuilt menu once the klip has been reported.
        assertFalse(options(activity).findItem(R.id.menu_report).isEnabled());
    }

    @Test
    public void deletesOwnKlipAfterConfirming() {
        KlipDetailActivity others = open(fromList(posted.id));
        // Bob is not the author, so no remove item is offered.
        assertNull(options(others).findItem(R.id.menu_remove));

        Accounts.signIn(ALICE);
        List<KlipKind> events = new ArrayList<>();
        // Subscribes on the app's Otto bus to catch the KlipKind event that deleting posts for the
        // lists.
        Object lists = new Object() {
            @Subscribe
            public void onKlip(KlipKind event) {
                events.add(event);
            }
        };
        AllKlipsApp.getBus().register(lists);
        KlipDetailActivity activity = open(fromList(posted.id));
        assertNotNull(options(activity).findItem(R.id.menu_remove));
        shadowOf(activity).clickMenuItem(R.id.menu_remove);
        confirm(activity, "confirmDeletionKlip");

        StubServer.await(activity::isFinishing, 10000);
        // Result code 2 and the deleted klip in the result intent tell the caller which klip went.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(posted.id, ((Klip) shadowOf(activity).getResultIntent().getParcelableExtra("klip")).id);
        assertEquals(1, events.size());
        // A single event of kind −1 for the deleted klip.
        assertEquals(-1, events.get(0).kind);
        assertEquals(posted.id, events.get(0).klip.id);
        AllKlipsApp.getBus().unregister(lists);
        // The klip no longer appears in the first 20 listed.
        List<Klip> listed = Requests.await(callback -> ApiClient.getService(KlipApi.class)
                .listKlips(KlipListFragment.columns, 20, callback));
        for (Klip klip : listed) {
            assertNotEquals(posted.id, klip.id);
        }
    }

    @Test
    public void opensAuthorTopicCategoryPictureAndVideo() {
        KlipDetailActivity activity = open(fromList(posted.id));
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.txt_name).performClick();
        Intent profile = shadow.getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(alice.id, profile.getStringExtra("userId"));

        ((ViewGroup) activity.findViewById(R.id.pnl_topic)).getChildAt(0).performClick();
        Intent topic = shadow.getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t-starlight", topic.getStringExtra("topicIdOrSlug"));

        ((ViewGroup) activity.findViewById(R.id.pnl_category)).getChildAt(0).performClick();
        Intent category = shadow.getNextStartedActivity();
        assertEquals(KlipTabsActivity.class.getName(), category.getComponent().getClassName());
        // The category opens the klip tabs with its key, "kpop", as the initial category.
        assertEquals("kpop", category.getStringExtra(KlipTabsFragment.ARG_INIT_CATEGORY_KEY));

        ViewPager pager = pager(activity);
        // instantiateItem hands back the page's view directly, so it can be clicked without
        // scrolling the pager.
        View photoPage = (View) pager.getAdapter().instantiateItem(pager, 0);
        photoPage.findViewById(R.id.img_photo).performClick();
        Intent viewer = shadow.getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        ImageViewerActivity image = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        StubServer.await(() -> image.findViewById(R.id.progress_image).getVisibility() == View.GONE, 10000);
        // The viewer reports the picture's size, 4 × 3, the size of the bitmap made in
        // uploadPhoto.
        assertEquals(context.getString(R.string.fmt_image_size, 4, 3), image.getSupportActionBar().getSubtitle());

        View videoPage = (View) pager.getAdapter().instantiateItem(pager, 1);
        videoPage.findViewById(R.id.btn_play_video).performClick();
        Intent video = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video opens as a view intent on vnd.youtube: followed by the video id.
        assertEquals("vnd.youtube:" + VIDEO_ID, video.getDataString());
    }

    // ---------------------------------------------------------------------------------------
    // The rules those jobs rest on
    // ---------------------------------------------------------------------------------------

    @Test
    public void failedTranslationLetsTheUserRetry() {
        KlipDetailActivity activity = open(fromList(posted.id));
        // Deleting the klip after the screen has opened makes the translation request fail.
        deleteAsAlice(posted.id);

        activity.findViewById(R.id.btn_translate).performClick();
        // The progress view going away marks the end of the failed attempt.
        StubServer.await(() -> activity.translateProgress.getVisibility() == View.GONE, 10000);
        // The button is visible again so the user can retry, and no translation is shown.
        assertEquals(View.VISIBLE, activity.translateButton.getVisibility());
        assertEquals(View.GONE, activity.translatedPanel.getVisibility());
        assertTrue(Toasts.shown(R.string.err_translate));
    }

    @Test
    public void commentsWithoutListOrUserKeepTheScreenWorking() {
        KlipDetailActivity activity = open(fromList(posted.id));
        awaitComments(activity);

        // The server may leave out an empty comment list.
        new CommentsLoadCallback(activity).onSuccess(new Klip());
        assertEquals("0", text(activity, R.id.txt_comment));

        // A comment whose user is gone shows without a name and can't be deleted.
        Comment orphan = new Comment();
        orphan.id = "c-orphan";
        orphan.text = "Hello";
        orphan.created = new Date();
        Klip withOrphan = new Klip();
        withOrphan.comments = new Comment[] {orphan};
        new CommentsLoadCallback(activity).onSuccess(withOrphan);
        assertEquals("1", text(activity, R.id.txt_comment));
        View row = activity.commentAdapter.getView(0, null, activity.commentList);
        assertEquals("Hello", text(row, R.id.txt_content));
        // The name is blank and the delete button hidden, since nobody owns the comment.
        assertEquals("", text(row, R.id.txt_name));
        assertEquals(View.GONE, row.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void mentionSuggestionsAreAuthorAndCommentersButNotMe() {
        KlipDetailActivity activity = openWithCommentsOfAliceAndBob();

        ListAdapter suggestions = ((MentionTextView) activity.findViewById(R.id.edt_comment)).getAdapter();
        // Alice is both the author and a commenter but appears once, and Bob, the reader, is left
        // out, which leaves one suggestion.
        assertEquals(1, suggestions.getCount());
        assertEquals("@Alice", suggestions.getItem(0).toString());
    }

    @Test
    public void emailVerifiedElsewhereRunsThePendingLove() {
        Accounts.signOut();
        Accounts.signUp("Dave", "dave@example.com");
        // The server marks Dave verified before the screen opens, while the app's session still
        // holds him as unverified.
        StubServer.control("verify?email=dave%40example.com");
        KlipDetailActivity activity = open(fromList(posted.id));
        awaitComments(activity);

        activity.findViewById(R.id.btn_love).performClick();
        // Confirming the dialog picks up the verification and runs the love that was waiting.
        confirm(activity, "verificationDialog");
        StubServer.await(() -> "1".equals(text(activity, R.id.txt_love)), 10000);
        // The session now counts Dave as verified.
        assertTrue(AuthManager.getInstance().isVerifiedLogin());
        assertEquals(1, serverKlip(posted.id).loveCount);
    }

    @Test
    public void pendingKlipDeletionSurvivesRotation() {
        Accounts.signIn(ALICE);
        ActivityController<KlipDetailActivity> controller = controller(fromList(posted.id));
        shadowOf(controller.get()).clickMenuItem(R.id.menu_remove);
        // Idling commits the confirmation dialog fragment before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();

        // Recreating the screen, as a rotation does, must keep the klip's content and restore the
        // dialog under the same tag.
        KlipDetailActivity rotated = controller.recreate().get();
        assertEquals(TEXT, text(rotated, R.id.txt_content));
        confirm(rotated, "confirmDeletionKlip");
        StubServer.await(rotated::isFinishing, 10000);
        // The deletion still completes with result code 2 after the rebuild.
        assertEquals(2, shadowOf(rotated).getResultCode());
    }

    @Test
    public void klipWithoutAuthorShowsItsTopicInstead() {
        // "k-official-1" has no author, so the name slot shows its topic Starlight and the topic
        // card is hidden.
        KlipDetailActivity activity = open(fromList("k-official-1"));
        assertEquals("Starlight", text(activity, R.id.txt_name));
        assertEquals(View.GONE, activity.findViewById(R.id.pnl_topic_card).getVisibility());

        // The avatar opens the topic instead of a profile.
        activity.findViewById(R.id.btn_avatar).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t-starlight", topic.getStringExtra("topicIdOrSlug"));
    }

    @Test
    public void videoPictureOpensFullScreenAsPicture() {
        KlipDetailActivity activity = open(fromList(posted.id));
        ViewPager pager = pager(activity);
        View videoPage = (View) pager.getAdapter().instantiateItem(pager, 1);
        // The picture on the video's page is clicked, not the play button.
        videoPage.findViewById(R.id.img_photo).performClick();

        // The picture closest to the screen width (320 px here), not the video's page.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        ImageViewerActivity image = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        StubServer.await(() -> image.getSupportActionBar().getSubtitle() != null, 10000);
        // 320 × 180 is the size of the picture the viewer ends up showing for the video.
        assertEquals(context.getString(R.string.fmt_image_size, 320, 180), image.getSupportActionBar().getSubtitle());
    }

    @Test
    public void klipOpenedByIdLoadsOrOffersRetry() {
        // Only the id is passed, so the screen loads the whole klip itself.
        KlipDetailActivity activity = open(KlipDetailActivity.createIntentWithId(context, posted.id));
        StubServer.await(() -> activity.klip != null, 10000);
        assertEquals(TEXT, text(activity, R.id.txt_content));
        // Loading by id shows a view count of 1, where the list intent showed 0.
        assertEquals("1", text(activity, R.id.txt_view));
        assertEquals(View.GONE, activity.commentEmptyView.getVisibility());

        KlipDetailActivity missing = open(KlipDetailActivity.createIntentWithId(context, "k-missing"));
        StubServer.await(() -> missing.toast != null, 10000);
        assertTrue(missing.toast.isShowing());
        // An id the server doesn't know shows the load error toast, and the screen holds no klip.
        assertEquals(context.getString(R.string.err_load_klip), missing.toast.getText().toString());
        assertNull(missing.klip);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /** The klip as a list gets it, in the intent KlipListFragment makes for it. */
    private Intent fromList(String klipId) {
        // Only the first 20 klips are searched, so the wanted klip must be among them.
        List<Klip> listed = Requests.await(callback -> ApiClient.getService(KlipApi.class)
                .listKlips(KlipListFragment.columns, 20, callback));
        for (Klip klip : listed) {
            if (klip.id.equals(klipId)) {
                // Passes the same columns the list used, so the screen gets the klip exactly as
                // KlipListFragment would hand it.
                return KlipDetailActivity.createIntentWithKlip(context, klip, KlipListFragment.columns);
            }
        }
        throw new AssertionError("not listed: " + klipId);
    }

    private KlipDetailActivity open(Intent intent) {
        return controller(intent).get();
    }

    private ActivityController<KlipDetailActivity> controller(Intent intent) {
        ActivityController<KlipDetailActivity> controller =
                Robolectric.buildActivity(KlipDetailActivity.class, intent).setup().windowFocusChanged(true);
        // Kept so tearDown can destroy it, including screens opened through open.
        opened.add(controller);
        return controller;
    }

    /** The comments are reloaded when a klip comes from a list. */
    private static void awaitComments(KlipDetailActivity activity) {
        // Relies on the comments' empty view being gone once the reload has ended, even when the
        // klip has no comments.
        StubServer.await(() -> activity.commentEmptyView.getVisibility() == View.GONE, 10000);
    }

    /** Presses the positive button of the dialog fragment shown under the tag. */
    private static void confirm(FragmentActivity activity, String tag) {
        // Idling lets a pending show() commit, so the dialog fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag as its message when no dialog was shown under it.
        assertNotNull(tag, dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The options menu as the activity prepares it now. */
    private static Menu options(KlipDetailActivity activity) {
        // A fresh menu is created and prepared, so its items reflect the screen's state at this
        // moment.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.pnl_media_pager);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Klip serverKlip(String klipId) {
        // Asks only for the fields the assertions read.
        String[] fields = {"_id", "comments", "n_loves", "loved"};
        return Requests.await(callback -> ApiClient.getService(KlipApi.class).getKlip(fields, klipId, callback));
    }

    private static void comment(String klipId, String text) {
        Requests.<Comment>await(callback -> ApiClient.getService(KlipApi.class)
                .addComment(klipId, text, null, callback));
    }

    /** Alice says "Thanks!" and Bob "Great" under her klip; Bob opens it. */
    private KlipDetailActivity openWithCommentsOfAliceAndBob() {
        // Alice comments first, so her comment is row 0 and Bob's is row 1.
        Accounts.signIn(ALICE);
        comment(posted.id, "Thanks!");
        Accounts.signIn(BOB);
        comment(posted.id, "Great");
        KlipDetailActivity activity = open(fromList(posted.id));
        awaitComments(activity);
        return activity;
    }

    private String postAsAlice(String text) {
        // Needs someone signed in: the reader is signed back in by e-mail after Alice posts.
        User reader = AuthManager.getInstance().user;
        Accounts.signIn(ALICE);
        String id = Klips.post(text).id;
        Accounts.signIn(reader.email);
        return id;
    }

    private void deleteAsAlice(String klipId) {
        User reader = AuthManager.getInstance().user;
        Accounts.signIn(ALICE);
        Requests.<Klip>await(callback -> ApiClient.getService(KlipApi.class).deleteKlip(klipId, callback));
        Accounts.signIn(reader.email);
    }

    /** A small PNG uploaded as the app uploads a klip's picture. */
    private Media uploadPhoto() throws IOException {
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 4 × 3 bitmap matches the size recorded below and the size the image viewer
            // reports.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UploadFile upload = Requests.await(callback -> ApiClient.getService(MediaUploader.class)
                .uploadFile(AuthManager.getInstance().getAccessToken(), file, callback));
        PictureInfo picture = new PictureInfo();
        picture.url = upload.url;
        picture.width = 4;
        picture.height = 3;
        Media media = new Media();
        media.provider = "atk";
        media.type = "photo";
        media.uniqueId = upload.id;
        media.url = upload.url;
        media.pictures = new PictureInfo[] {picture};
        return media;
    }

    private static Media fetchVideo(String videoId) {
        // Blocks until the server returns the video's data, then takes the Media the klip is
        // posted with.
        VideoData video = Requests.await(callback -> ApiClient.getService(ImageApi.class)
                .loadYoutubeVideo(videoId, callback));
        return video.getMedia();
    }
}
