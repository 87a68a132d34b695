package com.ellenor.allklips.gcm;

import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ellenor.allklips.common.api.UserRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.StringUtils;

/**
 * Keeps the GCM registration id in sync with the server and the local
 * preferences.
 */
public final class GcmRegistrar {

    public static String regId;
    static GoogleCloudMessaging gcm;

    /**
     * A null oldUserId means the user id saved at the last registration is used.
     */
    public static void register(String oldUserId) {
        if (oldUserId == null) {
            oldUserId = AppUtils.getSharedPreferences2(
                    "akconfig").getString(
                    "user_id", "");
        }

        // With no saved user, which happens on first run or after unregister clears the
        // preferences, the current regId is only saved locally and no server request is made.
        if (StringUtils.isEmpty(oldUserId)) {
            saveRegistration(regId);
        } else {
            AuthManager authManager = AuthManager.getInstance();
            String newUserId = authManager.getUserId();

            // Re-register when the user has changed
            if (!StringUtils.isEmpty(newUserId)
                    && !oldUserId.equals(newUserId)) {
                fetchRegistrationId();
            }
        }
    }

    /**
     * regId must already be set, because it is sent as-is. RegisterCallback saves it locally once
     * the request succeeds.
     */
    static void fetchRegistrationId() {
        ApiClient.getService(UserRepository.class).registerAndroidPlatform(
                regId, new RegisterCallback());
    }

    static void saveRegistration(String regId) {
        SharedPreferences sharedPref = AppUtils
                .getSharedPreferences2("akconfig");
        AuthManager authManager = AuthManager.getInstance();
        String userId = authManager.getUserId();

        // Save current app version number to SharedPreferences
        Logger.logDebug("[GCM] Saving regId on app version 39");
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", 39);
        // The saved user id is what register compares against next time.
        editor.putString("user_id", userId);
        editor.apply();
    }

    public static void unregister() {
        // Keep the id for the server request
        final String savedRegId = regId;

        // Clear local app data
        regId = null;
        // Clearing the whole file also removes user_id, so the next register takes the local-only
        // path.
        AppUtils.getSharedPreferences2("akconfig")
                .edit().clear().apply();

        // Send unregister request to server
        if (!StringUtils.isEmpty(savedRegId)) {
            ApiClient.getService(UserRepository.class)
                    .removeAndroidPlatform(savedRegId,
                            new UnregisterCallback(savedRegId));
        }
    }
}
