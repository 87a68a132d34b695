/*
 * Keeps up to twelve recently viewed topics in an in-memory LRU cache and persists them as a
 * Base64 string of a marshalled Parcel in the misc preferences under recentTopics.
 * loadRecentTopics fills the cache once from that string, and getRecentTopics returns the entries
 * newest first. scheduleStore debounces the writes, which RecentTopicsSaver performs by reading
 * getRecentTopics, so the saved order matches the order the load loop expects.
 */
package com.ellenor.allklips.topic;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.LruCache;
import android.util.Base64;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.StringUtils;

import java.util.Collection;

public final class RecentTopics {
    /**
     * Null until the first loadRecentTopics call; every static method here shares it.
     */
    private static LruCache<String, MinimalTopic> recentTopicsCache;
    private static Runnable storeTask;

    public static void loadRecentTopics() {
        // Loads only once per process; later calls return at once because the field is already
        // set.
        if (recentTopicsCache == null) {
            recentTopicsCache = new LruCache<>(12);
            SharedPreferences prefs = AppUtils.getSharedPreferences("misc");
            Logger.logVerbose("Loading recent topics...");
            recentTopicsCache.evictAll();

            String serializedTopics = prefs.getString("recentTopics", null);
            if (!StringUtils.isEmpty(serializedTopics)) {
                Parcel parcel = Parcel.obtain();
                try {
                    byte[] bytes = Base64.decode(serializedTopics, Base64.DEFAULT);
                    parcel.unmarshall(bytes, 0x00, bytes.length);
                    parcel.setDataPosition(0x00);
                    Parcelable[] topics = parcel.readParcelableArray(MinimalTopic.class.getClassLoader());

                    if (!ArrayUtils.isEmpty(topics)) {
                        // Stored newest first, so the oldest is put first and the newest ends as
                        // the most recently used.
                        for (int i = topics.length - 1; i >= 0; i--) {
                            MinimalTopic topic = ObjectUtils.cast(topics[i], MinimalTopic.class);
                            if (topic != null && topic.id != null) {
                                recentTopicsCache.put(topic.id, topic);
                            }
                        }
                    }
                } catch (Throwable t) {
                    // A decoding failure is tracked and swallowed, keeping whatever entries were
                    // put before it; the cache stays non-null, so loading is not retried.
                    Logger.trackException(t);
                } finally {
                    parcel.recycle();
                }
            }
        }
    }

    static MinimalTopic[] getRecentTopics() {
        loadRecentTopics();

        // snapshot copies the entries least recently used first without touching access order, so
        // reading here does not reorder the cache.
        final Collection<MinimalTopic> values = recentTopicsCache.snapshot().values();
        MinimalTopic[] recentTopics = values.toArray(new MinimalTopic[values.size()]);

        // Reverse the order in place
        if (!ArrayUtils.isEmpty(recentTopics) && recentTopics.length != 1) {
            // Swaps ends toward the middle: with 5 entries m is 2, so indexes 0 and 4 swap, then 1
            // and 3, and 2 stays, leaving the newest first.
            for (int i = 0, m = recentTopics.length / 2, j = recentTopics.length - 1; i < m; i++, j--) {
                MinimalTopic tmp = recentTopics[i];
                recentTopics[i] = recentTopics[j];
                recentTopics[j] = tmp;
            }
        }
        return recentTopics;
    }

    public static void addRecentTopic(Topic topic) {
        String id = topic.getId();
        // Expects loadRecentTopics to have created the cache. get also marks an existing entry as
        // most recently used, so revisiting a topic moves it to the front without replacing the
        // stored MinimalTopic.
        if (recentTopicsCache.get(id) == null) {
            recentTopicsCache.put(id, new MinimalTopic(topic));
        }
    }

    public static void scheduleStore() {
        Handler handler = AllKlipsApp.getMainHandler();
        if (storeTask == null) {
            storeTask = RecentTopicsSaver.getInstance();
        } else {
            // Cancels the pending run before reposting, so repeated calls within five seconds lead
            // to one store five seconds after the last call.
            handler.removeCallbacks(storeTask);
        }
        handler.postDelayed(storeTask, 5000L);
    }

}
