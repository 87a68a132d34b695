/*
 * Push payload describing a klip: its id (read from the JSON field postId), its author and the
 * mentioned user ids, filled in by Gson in GcmIntentService. It supplies the mention check, a deep
 * link for the notification's view intent, and value equality over all three fields.
 */
package com.ellenor.allklips.gcm;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;
import com.ellenor.allklips.common.annotation.TypeMarker;
import com.ellenor.allklips.common.util.ArrayUtils;

@TypeMarker
public class KlipMessage {
    @SerializedName("postId")
    public String klipId;
    public String authorId;
    public String[] mentionedUserIds;

    public boolean isMentioned(String userId) {
        return ArrayUtils.contains(mentionedUserIds, userId);
    }

    /**
     * Builds the app-scheme link that NotificationHelper parses into the view intent's data.
     */
    public String makeUrl() {
        return "atk://www.app.example/klips/" + klipId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        KlipMessage that = (KlipMessage) o;
        // A null field equals only null; the mention arrays compare element by element, so their
        // order matters.
        return !(klipId != null ? !klipId.equals(that.klipId)
                : that.klipId != null)
                && !(authorId != null ? !authorId.equals(that.authorId)
                        : that.authorId != null)
                && Arrays.equals(mentionedUserIds, that.mentionedUserIds);
    }

    @Override
    public int hashCode() {
        int result = klipId != null ? klipId.hashCode() : 0;
        result = 31 * result + (authorId != null ? authorId.hashCode() : 0);
        result = 31 * result
                + (mentionedUserIds != null ? Arrays.hashCode(mentionedUserIds)
                        : 0);
        return result;
    }
}
