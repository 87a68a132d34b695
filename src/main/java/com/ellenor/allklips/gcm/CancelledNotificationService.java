/*
 * Runs when a shown notification is dismissed: reads the tag carried by the delete intent and
 * makes NotificationHelper forget that tag's senders and id.
 */
package com.ellenor.allklips.gcm;

import android.app.IntentService;
import android.content.Intent;

public class CancelledNotificationService extends IntentService {
    public CancelledNotificationService() {
        super("NotificationDeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String tag = intent.getStringExtra("notification_tag");
        if (tag != null) {
            NotificationHelper.removeNotifications(tag);
        }
    }
}
