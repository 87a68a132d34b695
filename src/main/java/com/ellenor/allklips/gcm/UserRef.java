/*
 * Sender data parsed from a push by Gson, holding a user id and a display name. equalsId compares
 * ids only, which NotificationHelper uses to count each sender once per tag, while equals and
 * hashCode compare both fields null-safely, so a renamed user differs under equals but not under
 * equalsId.
 */
package com.ellenor.allklips.gcm;

import com.ellenor.allklips.common.annotation.TypeMarker;
import com.ellenor.allklips.common.util.ObjectUtils;

/**
 * Partial object of an user, to distinguish between users.
 */
@TypeMarker
public class UserRef {
    public String userId;
    public String name;

    public boolean equalsId(UserRef o) {
        return o != null && ObjectUtils.equalsNullSafe(userId, o.userId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        UserRef that = (UserRef) o;
        return ObjectUtils.equalsNullSafe(userId, that.userId)
                && ObjectUtils.equalsNullSafe(name, that.name);
    }

    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
