/*
 * Posts and updates the klip activity notifications, keeping two static maps keyed by tag: the
 * senders collected so far and the notification id chosen for that tag. showNotification extends
 * the tag with the mention kind, reuses or creates the id, records the sender once, words the
 * title from the sender count and posts under that id, so a later push for the same tag replaces
 * the shown notification. removeNotifications and clearAll forget that state, so the next push
 * starts fresh.
 */
package com.ellenor.allklips.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class NotificationHelper {
    private static final String CHANNEL_ID = "klipActivity";

    /**
     * One entry per distinct sender id for each tag, in arrival order; its size drives the title
     * count.
     */
    private static HashMap<String, ArrayList<NotificationKey>> pendingNotifications = new HashMap<>();
    /**
     * An entry here means a notification for the tag was posted and not yet dismissed, so its id
     * is reused.
     */
    private static HashMap<String, Integer> notificationIds = new HashMap<>();

    /**
     * Appends the notification unless the same sender id is already listed, so one user acting
     * twice doesn't raise the count.
     */
    private static void addPendingNotification(String tag,
            NotificationKey notification) {
        // Add new unique element to pending notifications
        ArrayList<NotificationKey> messages = pendingNotifications.get(tag);
        if (messages == null)
            messages = new ArrayList<>();

        for (NotificationKey message : messages) {
            if (message.user.equalsId(notification.user)) // already exists
                return;
        }

        // New notification for the specified object
        messages.add(notification);
        pendingNotifications.put(tag, messages);
    }

    static void showNotification(final Context context,
            NotificationKey notification, String tag) {

        // Append mention type to tag to differentiate the cases
        // A klip is either loved/commented or mentioned, but not both
        if (notification.mention != null) {
            // E.g. collapse key 'k1' with a mention becomes 'k1_mentioned', posted apart from the
            // plain 'k1' notification.
            tag += "_" + notification.mention;
        }

        // Reuse the notification id of this tag
        Integer notificationId = notificationIds.get(tag);
        if (notificationId == null) {
            // A new tag takes the current time cut to int as its id and drops any old sender list,
            // so its count starts from this sender.
            notificationId = (int) System.currentTimeMillis();
            notificationIds.put(tag, notificationId);
            pendingNotifications.remove(tag);
        }

        addPendingNotification(tag, notification);
        ArrayList<NotificationKey> pendingNotifs = pendingNotifications.get(tag);
        if (pendingNotifs != null) {
            // Set up the content
            String action = notification.action;
            UserRef sender = notification.user;
            KlipMessage klip = notification.klip;

            int groupCount = pendingNotifs.size();
            String title = "";
            Resources res = context.getResources();
            // groupCount then counts the other senders: three distinct senders give 2, and the
            // plural uses this push's sender name with 2, even when that sender was already
            // listed.
            if (groupCount > 1) {
                groupCount -= 1; // remove self
                if (action.equals("loved")) {
                    title = res.getQuantityString(R.plurals.noti_loved_klip_others,
                                    groupCount, sender.name, groupCount);
                } else if (action.equals("commented")) {
                    int resId = R.plurals.noti_commented_klip_others;
                    if ("mentioned".equals(notification.mention))
                        resId = R.plurals.noti_mentioned_on_comment_others;

                    title = res.getQuantityString(resId, groupCount,
                            sender.name, groupCount);
                }
            } else {
                // A single sender gets the plain string; verbs other than 'loved' and 'commented'
                // leave the title empty.
                if (action.equals("loved")) {
                    title = res.getString(R.string.noti_loved_klip, sender.name);
                } else if (action.equals("commented")) {
                    int resId = R.string.noti_commented_klip;
                    if ("mentioned".equals(notification.mention))
                        resId = R.string.noti_mentioned_on_comment;

                    title = res.getString(resId, sender.name);
                }
            }

            // Provide a DeleteIntent, to delete the notification
            Intent deleteIntent = new Intent(context,
                    CancelledNotificationService.class);
            deleteIntent.putExtra("notification_tag", tag);
            // Using the notification id as request code gives each tag its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its extras when the tag is posted again.
            PendingIntent deletePendingIntent = PendingIntent
                    .getService(context, notificationId, deleteIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Set up the pending intent
            Uri uri = Uri.parse(klip.makeUrl());
            Intent showIntent = new Intent();
            showIntent.setAction(Intent.ACTION_VIEW);
            showIntent.setData(uri);
            showIntent.putExtra("deleteIntent", deleteIntent);

            // The request code is the notification id too, so two tags for the same klip keep their
            // own delete intents.
            PendingIntent showPendingIntent = PendingIntent.getActivity(context, notificationId,
                    showIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Bind pending intents to builder
            String summaryText = title;
            // setOnlyAlertOnce keeps an update to a notification still on screen from sounding
            // again.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(summaryText)).setOnlyAlertOnce(true)
                    .setAutoCancel(true).setContentText(summaryText)
                    .setDeleteIntent(deletePendingIntent).setTicker(summaryText)
                    .setDefaults(NotificationCompat.DEFAULT_ALL).setContentIntent(showPendingIntent);

            // Notifying again with the same id updates the shown notification
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from Android O on; creating one that already exists does not
            // duplicate it, so this can run on every post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.noti_channel_activity),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            manager.notify(notificationId, builder.build());
        }
    }

    /**
     * Reached through CancelledNotificationService when a notification is dismissed, so the next
     * push for the tag gets a new id and a count of one.
     */
    static void removeNotifications(String tag) {
        pendingNotifications.remove(tag);
        notificationIds.remove(tag);
    }

    /**
     * Also cancels every notification this app has posted, not only the tracked tags.
     */
    public static void clearAll() {
        pendingNotifications.clear();
        notificationIds.clear();

        NotificationManager manager = (NotificationManager) AllKlipsApp
                .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
