/*
 * Immutable reference to a target by id, sent under JSON key "_id", plus its type.
 */
package com.ellenor.allklips.common.model;

import com.google.gson.annotations.SerializedName;

public final class TargetRef {
    @SerializedName("_id")
    public final String id;
    public final String type;

    public TargetRef(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
