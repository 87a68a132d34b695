/*
 * Posts klips in the background, one request per start, showing an ongoing notification for each
 * and replacing it with a success or error notification, or cancelling it and relying on a bus
 * event or toast, when the server answers. Each start takes a fresh id from a static counter; that
 * id serves as the notification id and the PendingIntent request code and is kept in
 * notificationIds. Image klips are measured first and sent with the image, video klips carry the
 * video's Media, and anything else is posted as is. PostKlipCallback drops its id when done and
 * stops the service once no ids remain, while destroy and task removal cancel the notifications
 * still listed.
 */
package com.ellenor.allklips.klip;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.ApiErrors;
import com.ellenor.allklips.common.api.ImageApi;
import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ImageData;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.ResultError;
import com.ellenor.allklips.common.data.ResultResponse;
import com.ellenor.allklips.common.holder.KlipKind;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.ImageSizeUtils;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class NewKlipService extends Service {
    private static final String REQ_KLIP = "klip";
    private static final String REQ_MEDIA_DATA = "mediaData";
    /**
     * From API 26 a notification shows only on a channel, so every upload notification uses this
     * one.
     */
    private static final String CHANNEL_ID = "klipUpload";
    /**
     * Shared by all instances in the process and only incremented, so concurrent uploads get
     * distinct notification ids.
     */
    private static int nextRequestId = 1000;

    /**
     * Obtained in onCreate; every notify and cancel goes through it, including those in
     * PostKlipCallback.
     */
    private NotificationManager notificationManager;
    /**
     * Ids of the uploads this instance is still running, whose notifications are cancelled on
     * destroy or task removal. A result removes its id, and the service stops once none is left.
     */
    private ArrayList<Integer> notificationIds = new ArrayList<>();

    /**
     * The klip and media travel as extras; a null mediaData reads back as null and leads to a
     * plain post.
     */
    public static void startKlipUpload(Context context, Klip klip, MediaData mediaData) {
        Intent intent = new Intent(context, NewKlipService.class);
        intent.putExtra(REQ_KLIP, klip);
        intent.putExtra(REQ_MEDIA_DATA, mediaData);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // createNotificationChannel with an existing id does not create a duplicate, so calling it
        // on every creation is harmless; older platforms have no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.noti_channel_upload), NotificationManager.IMPORTANCE_DEFAULT));
        }
        cancelAllNotifications();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAllNotifications();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        cancelAllNotifications();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret;
        // A null intent or missing extras means there is nothing to post, such as when a sticky
        // service is restarted without a pending intent. Leftover notifications are cleared and
        // the service stops unless a later start came in; it is not restarted again.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            // 요청이 없다.
            cancelAllNotifications();
            stopSelf(startId);
            ret = START_NOT_STICKY;
        } else {
            // Read and incremented before anything is shown; this id ties the progress
            // notification to the callback that later replaces or cancels it.
            final int requestId = nextRequestId++;

            // 통지창에 업로드 상태를 보여주기 위해 아무런 동작이 없는 Intent를 사용한다.
            PendingIntent pi = PendingIntent.getActivity(this, requestId, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            String title = getString(R.string.noti_posting_klip);
            android.support.v4.app.NotificationCompat.Builder builder =
                    new android.support.v4.app.NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.stat_upload)
                            .setContentTitle(getString(R.string.app_name))
                            .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(title))
                            .setOnlyAlertOnce(true)
                            .setContentText(title)
                            .setTicker(title)
                            .setContentIntent(pi);
            // Posting under requestId lets the callback replace this progress notification with
            // its result on the same id.
            notificationManager.notify(requestId, builder.build());
            notificationIds.add(Integer.valueOf(requestId));

            // 게시글 저장을 요청한다.
            Klip klip = extras.getParcelable(REQ_KLIP);
            MediaData mediaData = extras.getParcelable(REQ_MEDIA_DATA);

            KlipApi klipApi = ApiClient.getService(KlipApi.class);
            ListCallback callback = new PostKlipCallback(this, requestId);
            // A null mediaData is switched on as -1 instead of calling getMediaType on null.
            switch (mediaData == null ? (byte) -1 : mediaData.getMediaType()) {
                case MediaData.TYPE_IMAGE:
                    // measure the photo, then post the klip with the image
                    ImageData imageData = mediaData.image;
                    // An image without a URI is posted as a plain klip with no upload.
                    if (imageData != null && imageData.hasUri()) {
                        // Posting waits for the asynchronous measurement, and the measured size is
                        // passed on with the image.
                        ImageSizeUtils.measure(imageData, size -> KlipApi.createKlipWithImage(klipApi, klip, imageData, callback, size));
                    } else {
                        klipApi.createKlip(klip, callback);
                    }
                    break;

                case MediaData.TYPE_VIDEO:
                    VideoData video = mediaData.video;
                    if (video != null) {
                        // set the video (media) object to klip object.
                        Media media = video.getMedia();
                        if (media != null) {
                            // A video without Media is posted with text and topics only.
                            klip.mediaInfos = new Media[] { media };
                        }
                    }
                    klipApi.createKlip(klip, callback);
                    break;

                default:
                    klipApi.createKlip(klip, callback);
                    break;
            }

            // A request with extras is sticky, so the system may restart the service, which then
            // arrives with a null intent and takes the branch above.
            ret = START_STICKY;
        }
        return ret;
    }

    /**
     * Cancels every listed notification and empties the list, so ids already finished and removed
     * are not touched.
     */
    private void cancelAllNotifications() {
        for (int id : notificationIds) {
            notificationManager.cancel(id);
        }
        notificationIds.clear();
    }

    /**
     * One callback per request; as an inner class it reaches the service's manager and id list,
     * and its notificationId equals the request id.
     */
    private final class PostKlipCallback implements ListCallback {
        private Context context;
        private int notificationId;

        @Override
        public final void onSuccess(Object result) {
            Klip klip = (Klip) result;

            // With the main activity on top the progress notification is simply cancelled;
            // otherwise it is replaced, under the same id, by one that opens the new klip and
            // disappears on tap.
            if (AppUtils.isMainActivityOnTop(context)) {
                // show to the user via event
                NewKlipService.this.notificationManager.cancel(notificationId);
            } else {
                // show message in notification bar
                PendingIntent pi = PendingIntent.getActivity(NewKlipService.this, notificationId, KlipDetailActivity.createIntentWithId(NewKlipService.this, klip.id), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                String title = getString(R.string.noti_posted_klip);
                android.support.v4.app.NotificationCompat.Builder builder =
                        new android.support.v4.app.NotificationCompat.Builder(NewKlipService.this, CHANNEL_ID)
                                .setSmallIcon(R.drawable.ic_stat_notify)
                                .setContentTitle(getString(R.string.app_name))
                                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(title))
                                .setOnlyAlertOnce(true)
                                .setAutoCancel(true)
                                .setContentText(title)
                                .setTicker(title)
                                .setContentIntent(pi);
                NewKlipService.this.notificationManager.notify(notificationId, builder.build());
            }

            // update UI
            AllKlipsApp.getBus().post(new KlipKind(klip, (byte) 1));
            finish();
        }

        @Override
        public final void onFailure(Object failure) {
            // handle failure
            Exception e = (Exception) failure;
            // Default message. It is replaced only for an HTTP 400 response that carries error
            // detail whose code ImageApi maps to a message.
            int messageRes = R.string.err_post_klip;

            // retrieve the error information from the server response
            ResultResponse errInfo = ApiErrors.getErrorBody(e);
            // Without an error body the default message stays.
            if (errInfo != null) {
                Logger.logDebug("Upload failed: " + errInfo);

                // retrieve detailed error on a bad request
                if (errInfo.status == HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (errInfo.detail != null) {
                        // error code
                        int errorCode = ((ResultError) errInfo.detail).errorCode;
                        int errorRes = ImageApi.getErrorMessageRes(errorCode);
                        // A zero resource means the code has no mapped message, so the default is
                        // kept.
                        if (errorRes != 0) {
                            messageRes = errorRes;
                        }
                    }
                }
            }

            if (AppUtils.isMainActivityOnTop(context)) {
                // show to the user via event
                NewKlipService.this.notificationManager.cancel(notificationId);

                // show a toast message
                ToastBuilder.showShortMessageRes(messageRes);
            } else {
                // show message in notification bar
                String text = context.getString(messageRes);

                // The error notification's intent is empty, so tapping it just dismisses it
                // through auto-cancel.
                PendingIntent pi = PendingIntent.getActivity(NewKlipService.this, 0, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                android.support.v4.app.NotificationCompat.Builder builder =
                        new android.support.v4.app.NotificationCompat.Builder(NewKlipService.this, CHANNEL_ID)
                                .setSmallIcon(R.drawable.ic_stat_notify_error)
                                .setContentTitle(getString(R.string.app_name))
                                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(text))
                                .setOnlyAlertOnce(true)
                                .setAutoCancel(true)
                                .setContentText(text)
                                .setTicker(text)
                                .setContentIntent(pi);
                NewKlipService.this.notificationManager.notify(notificationId, builder.build());
            }

            // Logged in both display cases, after the user-facing message.
            Logger.logWarningAndTrack("Failed to upload klip: errInfo=" + errInfo, e);
            finish();
        }

        /**
         * The result notification, if any, outlives the service, so the id leaves the list.
         */
        private void finish() {
            // The Integer is boxed on purpose: remove(int) would remove by index, while
            // remove(Object) removes this id's value.
            NewKlipService.this.notificationIds.remove(Integer.valueOf(notificationId));
            if (NewKlipService.this.notificationIds.isEmpty()) {
                // stopSelf() without a start id stops the service once its last tracked upload
                // finishes.
                NewKlipService.this.stopSelf();
            }
        }

        PostKlipCallback(Context context, int notificationId) {
            this.context = context;
            this.notificationId = notificationId;
        }

        @Override
        public final void onCancel() {
            // Cancellation is handed to CancelUtil with this callback.
            CancelUtil.cancel(this);
        }
    }
}
