/*
 * Value type for a user mention, holding an id, a display name and a profile; equality compares
 * all three. Its nested Id annotation carries the mention id on text spans, which is how
 * MentionTextView tags inserted mentions.
 */
package com.ellenor.allklips.klip;

import android.text.Annotation;

import com.ellenor.allklips.common.util.ObjectUtils;

public abstract class MentionInfo {
    public final String mentionId;
    public final String displayName;
    public final String profile;

    protected MentionInfo(String mentionId, String displayName, String profile) {
        this.mentionId = mentionId;
        this.displayName = displayName;
        this.profile = profile;
    }

    @Override
    public boolean equals(Object obj) {
        boolean eq = true;
        // A mention equals itself at once; otherwise the three fields are compared in pairs with
        // ObjectUtils.equalsNullSafe.
        if (this != obj) {
            MentionInfo target = (MentionInfo) obj;
            eq = ObjectUtils.equalsNullSafe(mentionId, target.mentionId)
                    && ObjectUtils.equalsNullSafe(displayName, target.displayName)
                    && ObjectUtils.equalsNullSafe(profile, target.profile);
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // Hash combines the fields with multiplier 31 and treats null as 0. All null gives 0; only
        // profile "a" gives 97.
        int result = mentionId != null
                ? mentionId.hashCode() : 0;
        result = 31 * result + (displayName != null
                ? displayName.hashCode() : 0);
        result = 31 * result + (profile != null
                ? profile.hashCode() : 0);
        return result;
    }

    /**
     * Span annotation with key "mentionId" whose value is the mention's id.
     */
    public static class Id
            extends Annotation {
        Id(String id) {
            super("mentionId", id);
        }
    }
}
