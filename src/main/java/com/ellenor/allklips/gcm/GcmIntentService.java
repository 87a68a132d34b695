/*
 * Processes each incoming push message on the service's worker thread. While a user is logged in,
 * it reads the verb, klip JSON, sender JSON and collapse key from the extras and parses the JSON
 * with Gson. It keeps only klips the user wrote or is mentioned in, checks the matching
 * notification setting, and hands a NotificationKey and the collapse key to NotificationHelper.
 * Send errors, deleted notices, unknown types and skipped messages fall through with nothing
 * shown. The early logout return and every path through the labeled block each reach a
 * completeWakefulIntent call.
 */
package com.ellenor.allklips.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.Logger;

/**
 * Handles incoming GCM messages and shows notifications for the ones that
 * concern the logged in user.
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Ignore messages while logged out
        AuthManager authManager = AuthManager.getInstance();
        if (!authManager.isLoggedIn()) {
            // Needed here because this return skips the call at the end of the method.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // The label lets a parse failure leave with break messageHandling and still reach the
        // completion call after the block.
        messageHandling:
        if (!extras.isEmpty()) {
            /*
             * Only regular messages are handled; send errors and deleted
             * message notices are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                // Ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                // Ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // Post notification of received message.
                Logger.logDebug("[GCM] Received: action " + intent.getAction());
                Logger.logDebug("[GCM] Received: extras " + extras.toString());

                // A logged-in state without a user object or without an id still drops the
                // message; only the missing-id case logs a warning.
                User me = authManager.user;
                if (me != null) {
                    String meId = me.id;
                    if (meId == null) {
                        Logger.logWarning("Message skipped: Not logged in");
                    } else {
                        String action = extras.getString("v"); // verb
                        String messageJson = extras.getString("o"); // object
                        String senderJson = extras.getString("s"); // sender
                        // The collapse key becomes the tag under which NotificationHelper groups
                        // senders and reuses one notification id.
                        String collapseKey = extras.getString("collapse_key");

                        Gson gson = ApiClient.createGson();
                        UserRef sender;
                        KlipMessage klip;

                        // Gson returns null for a null JSON string, so a missing extra gives a
                        // null sender or klip that the check below catches; malformed JSON throws
                        // instead.
                        try {
                            sender = gson.fromJson(senderJson, UserRef.class);
                            klip = gson.fromJson(messageJson, KlipMessage.class);
                        } catch (Exception e) {
                            Logger.logErrorAndTrack(
                                    "Failed to parse GCM message", e);
                            break messageHandling;
                        }

                        // A push without its klip or sender payload is dropped as well.
                        if (action == null || klip == null || klip.klipId == null
                                || sender == null) {
                            Logger.logWarning("Message skipped: action="
                                    + action + ", klip=" + messageJson);
                        } else {
                            // Filter messages that don't belong to the user
                            boolean mentioned = klip.isMentioned(meId);
                            // E.g. me 'u2', author 'u1', mentions ['u2'] passes through the
                            // mention; me 'u3' with the same klip is skipped.
                            if (!meId.equals(klip.authorId) && !mentioned) {
                                Logger.logWarning("Message skipped: user mismatches");
                            } else {
                                // Filter notifications using settings
                                boolean shouldShow = false;

                                String mention = null;
                                boolean notifyLove = false, notifyComment = false, notifyMention = false;

                                // Server settings win when present; otherwise each stored
                                // preference defaults to true, so a fresh install shows all three
                                // kinds.
                                if (me.settings == null) {
                                    // Fall back to locally stored
                                    // notification settings
                                    SharedPreferences prefs = AppUtils
                                            .getSharedPreferences("settings");
                                    notifyLove = prefs.getBoolean(
                                            "key_noti_love_klip", true);
                                    notifyComment = prefs.getBoolean(
                                            "key_noti_comment_klip",
                                            true);
                                    notifyMention = prefs.getBoolean(
                                            "key_noti_mention",
                                            true);
                                } else {
                                    notifyLove = me.settings.notifyKlipLoved;
                                    notifyComment = me.settings.notifyKlipCommented;
                                    notifyMention = me.settings.notifyMentioned;
                                }

                                // Only these two verbs can set shouldShow; any other verb leaves
                                // it false, so nothing is shown.
                                if ("loved".equalsIgnoreCase(action)) {
                                    shouldShow = notifyLove;
                                } else if ("commented".equalsIgnoreCase(action)) {
                                    shouldShow = notifyComment;
                                    // E.g. a comment that mentions the user, with comment
                                    // notifications on but mention notifications off, is hidden,
                                    // and the mention kind also splits the tag in
                                    // NotificationHelper.
                                    if (mentioned) { // Mention takes priority
                                        shouldShow = notifyMention;
                                        mention = "mentioned";
                                    }
                                }

                                // A mention is only recorded for comments, so loved pushes always
                                // use the plain tag.
                                if (shouldShow)
                                    NotificationHelper.showNotification(this,
                                            new NotificationKey(sender, action,
                                                    klip, mention),
                                            collapseKey);
                            }
                        }
                    }
                }
            }
        }
        // Signal the receiver that handling has finished
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
