/*
 * Immutable bundle of one push's sender, verb, klip and optional mention kind, passed from
 * GcmIntentService to NotificationHelper, which lists them per tag. Equality and hash use sender,
 * verb and klip but not mention, and each of those three must be non-null or equals and hashCode
 * throw.
 */
package com.ellenor.allklips.gcm;

/**
 * Set of user and an action/klip pair.
 */
final class NotificationKey {
    final UserRef user;
    final String action;
    final KlipMessage klip;
    final String mention;

    NotificationKey(UserRef user, String action, KlipMessage klip,
            String mention) {
        this.user = user;
        this.action = action;
        this.klip = klip;
        this.mention = mention;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        NotificationKey that = (NotificationKey) o;
        return user.equals(that.user) && action.equals(that.action)
                && klip.equals(that.klip);
    }

    @Override
    public final int hashCode() {
        int result = user.hashCode();
        result = 31 * result + action.hashCode();
        result = 31 * result + klip.hashCode();
        return result;
    }
}
