/*
 * Carries a message type, its text and a map of extra string values, all fixed at construction and
 * named for Gson serialization.
 */
package com.ellenor.allklips.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class MessageData {
    public final String type;
    public final String text;
    @SerializedName("data")
    public final Map<String, String> additionalData;

    /**
     * additionalData goes out under the JSON key "data".
     */
    public MessageData(String type, String text, Map<String, String> additionalData) {
        this.type = type;
        this.text = text;
        this.additionalData = additionalData;
    }
}
