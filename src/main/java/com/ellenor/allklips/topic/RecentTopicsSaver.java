/*
 * Single shared Runnable that writes the recent-topic list to preferences when scheduleStore posts
 * it on the main handler. It marshals the newest-first array into a Parcel, Base64-encodes the
 * bytes and saves them under the key loadRecentTopics reads.
 */
package com.ellenor.allklips.topic;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.Logger;

final class RecentTopicsSaver implements Runnable {
    private static final RecentTopicsSaver INSTANCE = new RecentTopicsSaver();

    private RecentTopicsSaver() {
    }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public final void run() {
        SharedPreferences prefs = AppUtils.getSharedPreferences("misc");
        Logger.logVerbose("Storing recent topics...");
        // getRecentTopics creates and loads the cache first if it does not exist yet.
        MinimalTopic[] recentTopics = RecentTopics.getRecentTopics();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelableArray(recentTopics, 0x00);
            String serializedTopics = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
            // apply queues the disk write without blocking the caller; a failure before this line
            // is tracked and leaves the stored value unchanged.
            prefs.edit().putString("recentTopics", serializedTopics).apply();
        } catch (Throwable t) {
            Logger.trackException(t);
        } finally {
            parcel.recycle();
        }
    }
}
