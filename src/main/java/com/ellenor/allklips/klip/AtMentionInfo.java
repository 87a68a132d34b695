/*
 * A mention whose text form is its displayName with an @ prefix.
 */
package com.ellenor.allklips.klip;

public final class AtMentionInfo extends MentionInfo
{
    public AtMentionInfo(String userId, String name, String profile)
    {
        super(userId, name, profile);
    }

    @Override
    public final String toString()
    {
        return "@" + this.displayName;
    }
}
