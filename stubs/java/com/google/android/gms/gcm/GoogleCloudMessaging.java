/*
 * Stand-in for GoogleCloudMessaging of play-services-gcm, which no registry serves.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for GoogleCloudMessaging of play-services-gcm, which no registry serves. It is a plain
 * replacement holding only the members the app calls. No Google server can be reached, so the
 * registration id is made on this device from the app's package and a random part; pushes reach
 * the app only as intents sent to its receiver, as the real service would send them.
 */
public class GoogleCloudMessaging {
    /** The action of the intent that carries a push to the app's receiver. */
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private final Context context;
    /** Handed out by register; the same id is returned until the process ends. */
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null for an intent that is not a push; else its "message_type" extra, or MESSAGE_TYPE_MESSAGE
     * for a plain message, which carries none.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /**
     * Returns the id under which the given senders reach this app. It blocks in the real service,
     * so callers run it off the main thread.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        // Nothing here can fail, so the declared IOException is never thrown, unlike the real
        // service, which throws it when registration with Google's servers fails.
        if (registrationId == null) {
            registrationId = context.getPackageName() + ":" + UUID.randomUUID();
        }
        return registrationId;
    }
}
