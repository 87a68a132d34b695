/*
 * Drives the compose screen under Robolectric against StubServer as a verified user, then checks
 * the result on the server. Each test fills the screen, goes through the topic picker with
 * submitAbout, runs the upload service itself with runUpload, and reads the outcome from the
 * notifications and the server's listings. The helpers share context and the upload field, which
 * runUpload sets and the text test reads afterwards. Order matters: the screen must start the
 * upload before runUpload, which takes the last started service. awaitPosted also relies on
 * runUpload having cleared old notifications, so that the first notification belongs to the
 * current upload.
 */
package com.ellenor.allklips.klip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.api.UserRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.data.ImageData;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.model.klip.PictureInfo;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Requests;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Toasts;
import com.ellenor.allklips.topic.MinimalTopic;
import com.ellenor.allklips.topic.TopicPickerActivity;
import com.ellenor.allklips.topic.TopicPickerActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import retrofit.client.Response;

/**
 * Posting a klip from the compose screen against the stand-in server, as Carol (verified).
 */
@RunWith(RobolectricTestRunner.class)
public class NewKlipActivityTest {
    /**
     * Address that setUp signs up and verifies before every test.
     */
    private static final String CAROL = "carol@example.com";

    private Context context;
    /** The upload service runUpload started last. */
    private NewKlipService upload;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // As on a device, the public folders lie in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // The server is started before the account calls so that the sign-up and verification, and
        // every request the test makes later, have a server to reach.
        StubServer.start();
        Accounts.signUp("Carol", CAROL);
        Accounts.verify(CAROL);
    }

    @Test
    public void postsTextKlipWithPickedTopic() {
        NewKlipActivity activity = compose();
        ((TextView) activity.findViewById(R.id.edt_content)).setText("Starlight live tonight");
        // submitAbout follows the topic and then picks it, so the posted klip carries that topic
        // id.
        submitAbout(activity, "t-starlight");

        // The screen closes and the upload runs in the background with its notification.
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.msg_post_klip_background), ShadowToast.getTextOfLatestToast());
        // runUpload returns the notification before any server answer is handled, so it still
        // shows the posting text.
        Notification posting = runUpload();
        assertEquals(context.getString(R.string.noti_posting_klip), text(posting));
        Klip posted = awaitPosted();
        // Its work done, the service stops; the "posted" notification stays.
        assertTrue(shadowOf(upload).isStoppedBySelf());
        // stopSelf only marks the shadow, so onDestroy is called by hand; the check below then
        // sees the notification that the destroyed service leaves behind.
        upload.onDestroy();
        assertEquals(context.getString(R.string.noti_posted_klip), notificationText());
        assertEquals("Starlight live tonight", posted.text);
        assertEquals("t-starlight", posted.topicIds[0]);
        // failedUpload sets this same category when it builds a klip the way the screen starts it.
        assertEquals("kpop", posted.categories[0]);
        // The klip must also come first in the topic's listing on the server, not only on Carol's
        // home.
        List<Klip> topicKlips = Requests.await(cb -> ApiClient.getService(KlipApi.class)
                .listKlipsByTopic("t-starlight", "user", null, 20, null, cb));
        assertEquals(posted.id, topicKlips.get(0).id);
    }

    /**
     * NATIVE graphics mode gives real bitmap decoding and scaling, so the sizes below are those of
     * actual pixels, and storedPicture can read back the server's copy.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postsGalleryPictureResizedAndCameraPhoto() throws IOException {
        // A wide picture from the gallery is shrunk to 1920 pixels before the upload.
        NewKlipActivity activity = compose();
        activity.findViewById(R.id.btn_add_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The gallery's answer carries the picked file as the data URI of the result intent.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(2400, 1200, null))));
        // The picture loads after the result arrives, so the preview is awaited before submitting.
        awaitPreview(activity);
        submitAbout(activity, "t-starlight");
        runUpload();
        PictureInfo picture = awaitPosted().mediaInfos[0].pictures[0];
        // 2400 by 1200 shrinks to 1920 wide, and the 2:1 ratio gives 960 high.
        assertEquals(1920, picture.width);
        assertEquals(960, picture.height);
        // The stored file is read back as well, not only the size the klip reports.
        assertEquals(1920, storedPicture(picture.url).getWidth());

        // The camera writes its photo to the file it is given; held upright, the photo is turned
        // and shrunk to 1080 pixels wide.
        activity = compose();
        activity.findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // 1600 by 1200 with rotate-90 stands 1200 wide and 1600 high when upright; scaled to 1080
        // wide, the height is 1600 × 1080 / 1200 = 1440.
        takePhoto(capture.intent, picture(1600, 1200, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)));
        // The camera's result has no data intent, so the screen must find the photo at the output
        // it put into the capture intent.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        awaitPreview(activity);
        submitAbout(activity, "t-starlight");
        runUpload();
        picture = awaitPosted().mediaInfos[0].pictures[0];
        assertEquals(1080, picture.width);
        assertEquals(1440, picture.height);
        // ImageIO ignores EXIF orientation, so a stored height of 1440 shows that the pixels
        // themselves were turned.
        assertEquals(1440, storedPicture(picture.url).getHeight());

        // The screen is recreated while the camera app is open; the photo still arrives, and
        // upright it is narrower than 1080 pixels, so it keeps its width.
        ActivityController<NewKlipActivity> recreated = Robolectric.buildActivity(NewKlipActivity.class,
                new NewKlipActivity.IntentBuilder().createIntent(context)).setup();
        recreated.get().findViewById(R.id.btn_take_photo).performClick();
        capture = shadowOf(recreated.get()).getNextStartedActivityForResult();
        // 2400 by 1000 turned upright is 1000 wide and 2400 high; 1000 is under 1080, so no
        // shrinking happens.
        takePhoto(capture.intent, picture(2400, 1000, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)));
        // recreate replaces the instance that started the capture, so the location given for the
        // photo must survive recreation.
        activity = recreated.recreate().get();
        // callOnActivityResult delivers by request code directly, because the new instance never
        // started the capture itself.
        shadowOf(activity).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        awaitPreview(activity);
        submitAbout(activity, "t-starlight");
        runUpload();
        assertEquals(1000, awaitPosted().mediaInfos[0].pictures[0].width);
    }

    @Test
    public void attachesYouTubeVideoFromPastedUrl() {
        NewKlipActivity activity = compose();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "https://youtu.be/abc.def!ghi"));
        activity.findViewById(R.id.btn_add_video).performClick();
        // The input dialog shows through pending main-looper work, so the looper is drained before
        // looking the dialog up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment sits in the media picker's child fragment manager under the tag
        // ytUrlInputDialog.
        YouTubeUrlInputFragment input = (YouTubeUrlInputFragment) picker(activity)
                .getChildFragmentManager().findFragmentByTag("ytUrlInputDialog");
        AlertDialog dialog = (AlertDialog) input.getDialog();
        EditText url = dialog.findViewById(R.id.edt_url);

        // The copied address fills the field; the server refuses its id.
        assertEquals("https://youtu.be/abc.def!ghi", url.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The id is checked by the server, so the field's error appears only after its answer
        // arrives.
        StubServer.await(() -> url.getError() != null, 10000);
        assertEquals(context.getString(R.string.err_invalid_yt_url), url.getError().toString());
        // A refused address leaves the dialog open for correction.
        assertTrue(dialog.isShowing());

        // Cleared and typed again without the scheme, the address gives the video's card.
        dialog.findViewById(R.id.btn_clear).performClick();
        assertEquals("", url.getText().toString());
        url.setText("youtu.be/abcdefghijk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("http://youtu.be/abcdefghijk", url.getText().toString());
        // The dialog closes only once the server accepts the video.
        StubServer.await(() -> !dialog.isShowing(), 10000);
        awaitPreview(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play_video).getVisibility());
        activity.findViewById(R.id.btn_play_video).performClick();
        // Playing starts an intent whose URI is the vnd.youtube scheme followed by the video id.
        assertEquals("vnd.youtube:abcdefghijk",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        submitAbout(activity, "t-starlight");
        runUpload();
        Media video = awaitPosted().mediaInfos[0];
        assertEquals("youtube", video.provider);
        assertEquals("abcdefghijk", video.uniqueId);

        // The next klip with that video starts with this one's topics.
        NewKlipActivity next = compose();
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "https://youtu.be/abcdefghijk"));
        next.findViewById(R.id.btn_add_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog nextDialog = (AlertDialog) ((YouTubeUrlInputFragment) picker(next)
                .getChildFragmentManager().findFragmentByTag("ytUrlInputDialog")).getDialog();
        // The pasted address is confirmed unchanged.
        nextDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.await(() -> !nextDialog.isShowing(), 10000);
        awaitPreview(next);
        // Next opens the topic picker, and its request intent carries the topics preselected for
        // this video.
        shadowOf(next).clickMenuItem(R.id.menu_next);
        Set<MinimalTopic> topics = TopicPickerActivity.getSelectedTopics(
                shadowOf(next).getNextStartedActivityForResult().intent).getTopics();
        assertEquals("Starlight", topics.iterator().next().getName());
        // Exactly the one topic that the earlier klip with this video was posted to.
        assertEquals(1, topics.size());
    }

    @Test
    public void uploadRefusalsShowTheServersReason() throws IOException {
        // Sets the server's upload limit to 100; the picture below is expected to exceed it, so
        // the server refuses it for size.
        StubServer.control("settings?maxUploadBytes=100");
        // A text file sent as a picture makes the server refuse it for its type.
        File notes = File.createTempFile("notes", ".txt", context.getCacheDir());
        Files.write(notes.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));

        // Each failedUpload result is the notification text that the refusal leaves behind; the
        // text argument only labels the klip.
        assertEquals(context.getString(R.string.err_too_large_image),
                failedUpload("Too big", Uri.fromFile(picture(400, 300, null))));
        assertEquals(context.getString(R.string.err_unsupported_image_type),
                failedUpload("Wrong type", Uri.fromFile(notes)));
        // Any other refusal, here a klip without text or media, gets the general message.
        assertEquals(context.getString(R.string.err_post_klip), failedUpload(null, null));
    }

    @Test
    public void klipWithoutTextOrMediaIsNotPosted() {
        NewKlipActivity activity = compose();
        ((TextView) activity.findViewById(R.id.edt_content)).setText("  \n ");
        // Text made only of spaces and a newline counts as empty, so Next shows a toast instead of
        // opening the topic picker, and the screen stays open.
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        assertTrue(Toasts.shown(R.string.msg_no_klip_contents));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }

    private NewKlipActivity compose() {
        // Every call builds a new instance through the full setup lifecycle, started from the
        // screen's own IntentBuilder.
        return Robolectric.buildActivity(NewKlipActivity.class,
                new NewKlipActivity.IntentBuilder().createIntent(context)).setup().get();
    }

    /**
     * Next, then the topic among those Carol follows in the picker, then Done: the picker's result
     * goes back to the compose screen, which posts.
     */
    private void submitAbout(NewKlipActivity activity, String topicId) {
        // Following comes first because the picker's following tab is where tap looks for the
        // topic.
        Requests.<Response>await(cb -> ApiClient.getService(UserRepository.class).followTopic(topicId, cb));
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is built from the request intent, as the system would start it, so it sees
        // what the compose screen passed to it.
        TopicPickerActivity picker = Robolectric.buildActivity(TopicPickerActivity.class, request.intent)
                .setup().get();
        TopicPickerActivityTest.tap(picker, "following", topicId);
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        assertTrue(picker.isFinishing());
        // The picker's result is handed back against the same request intent that started it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Waits until the picked picture shows in the preview. */
    private static void awaitPreview(NewKlipActivity activity) {
        ImageView preview = activity.findViewById(R.id.img_klip);
        // The wait also passes on a click listener alone, so a video card counts as shown before
        // any image is drawn; the media panel must be visible in either case.
        StubServer.await(() -> preview.getDrawable() != null || preview.hasOnClickListeners(), 10000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pnl_media).getVisibility());
    }

    /** Waits for the "posted" notification; returns the newest klip of Carol's home. */
    private Klip awaitPosted() {
        // notificationText gives an empty string while no notification exists, so this comparison
        // never meets null.
        StubServer.await(() -> notificationText().equals(context.getString(R.string.noti_posted_klip)), 10000);
        List<Klip> home = Requests.await(cb -> ApiClient.getService(KlipApi.class)
                .listTimelineKlips(null, 20, null, cb));
        // Index 0 is taken as the newest entry of the timeline, which is the klip just posted.
        return home.get(0);
    }

    /** A JPEG file of that size, with that EXIF orientation unless null. */
    private File picture(int width, int height, String orientation) throws IOException {
        File file = File.createTempFile("picture", ".jpg", context.getCacheDir());
        // ImageIO writes an all-black RGB image; only its size and orientation matter here.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (orientation != null) {
            // The orientation tag is added afterwards by rewriting the file through ExifInterface.
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file;
    }

    /** Does what a camera app does: writes the photo to the URI of the intent's "output". */
    private void takePhoto(Intent capture, File photo) throws IOException {
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Written through the descriptor: closing the ParcelFileDescriptor itself needs access
        // to java.io's internals, which this JVM does not open.
        ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(output, "w");
        try (OutputStream out = new FileOutputStream(file.getFileDescriptor())) {
            Files.copy(photo.toPath(), out);
        }
    }

    /** The picture the server stores at that URL. */
    private static BufferedImage storedPicture(String url) throws IOException {
        // Reads the image over HTTP from the URL the klip reports, so the check sees what the
        // server stored.
        return ImageIO.read(new URL(url));
    }

    /** The media picker inside the compose screen. */
    private static MediaPickerFragment picker(NewKlipActivity activity) {
        // The media picker is nested inside the frg_new_klip fragment, so two fragment managers
        // are crossed to reach it.
        return (MediaPickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frg_new_klip)
                .getChildFragmentManager().findFragmentById(R.id.frg_media_picker);
    }

    /** Uploads a klip with that text and picture the way the compose screen starts it; returns the error shown. */
    private String failedUpload(String text, Uri picture) {
        // Built by hand with the fields the screen would set; text and picture may each be null,
        // and with both null the server refuses the klip as empty.
        Klip klip = new Klip();
        klip.provider = "atk";
        klip.authorId = AuthManager.getInstance().getUserId();
        klip.text = text;
        klip.categories = new String[] {"kpop"};
        // startKlipUpload leaves a started service intent behind, which runUpload picks up just as
        // it does after the screen's submit.
        NewKlipService.startKlipUpload(context, klip,
                picture == null ? null : MediaData.fromImage(new ImageData(picture)));
        runUpload();
        // Waits until the notification no longer shows the posting text; whatever it shows then is
        // the refusal message.
        StubServer.await(() -> !notificationText().equals(context.getString(R.string.noti_posting_klip)), 10000);
        return notificationText();
    }

    /**
     * Runs the upload service the screen started; returns its notification as it is before the
     * server answers (answers reach the service only when the main looper runs).
     */
    private Notification runUpload() {
        // assertNotNull fails the test when neither the screen nor startKlipUpload started a
        // service.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(upload);
        // Old notifications are cleared so that get(0) below, and notificationText later, read
        // this upload's notification.
        notificationManager().cancelAll();
        // Building with create only runs onCreate, so onStartCommand is called by hand with flags
        // 0 and start id 1.
        this.upload = Robolectric.buildService(NewKlipService.class, upload).create().get();
        this.upload.onStartCommand(upload, 0, 1);
        return shadowOf(notificationManager()).getAllNotifications().get(0);
    }

    private String notificationText() {
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        return all.isEmpty() ? "" : text(all.get(0));
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into the string "null", never a null reference.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
