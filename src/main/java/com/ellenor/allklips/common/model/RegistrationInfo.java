/*
 * Holds a registration id and an app version, both sent as JSON strings; the one-argument
 * constructor uses version 39, stored as "39".
 */
package com.ellenor.allklips.common.model;

import com.google.gson.annotations.SerializedName;

public final class RegistrationInfo {
    @SerializedName("regId")
    public final String registrationId;
    @SerializedName("appVersion")
    public final String appVersion;

    public RegistrationInfo(String registrationId) {
        this(registrationId, 39);
    }

    public RegistrationInfo(String registrationId, int appVersion) {
        this.registrationId = registrationId;
        this.appVersion = String.valueOf(appVersion);
    }
}
