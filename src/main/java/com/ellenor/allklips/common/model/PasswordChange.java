/*
 * Pairs the current and the new password so that Gson writes them under the short keys "cpw" and
 * "npw".
 */
package com.ellenor.allklips.common.model;

import com.google.gson.annotations.SerializedName;

public final class PasswordChange {
    @SerializedName("cpw")
    public String currentPassword;
    @SerializedName("npw")
    public String newPassword;

    public PasswordChange(String currentPassword, String newPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
}
