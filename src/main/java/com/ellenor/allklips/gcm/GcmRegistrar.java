package com.ellenor.allklips.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ellenor.allklips.R;
import com.ellenor.allklips.auth.GooglePlayServicesErrorDialogFragment;
import com.ellenor.allklips.common.api.UserRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.StringUtils;

import java.io.IOException;

/**
 * Keeps the GCM registration id in sync with the server and the local
 * preferences.
 */
public final class GcmRegistrar {

    public static String regId;
    static GoogleCloudMessaging gcm;

    /**
     * Run when the main screen starts. Without usable Google Play services it shows the dialog
     * that can repair them; with them, a signed-in user's registration id is obtained off the main
     * thread (the saved one while the app version is unchanged) and handed to register.
     */
    public static void start(FragmentActivity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(status)) {
                GooglePlayServicesErrorDialogFragment.newInstance(status)
                        .show(activity.getSupportFragmentManager(), "playServicesError");
            }
        } else if (AuthManager.getInstance().isLoggedIn()) {
            new RegistrationTask(activity.getApplicationContext()).execute();
        }
    }

    /**
     * A null oldUserId means the user id saved at the last registration is used.
     */
    public static void register(String oldUserId) {
        if (oldUserId == null) {
            oldUserId = AppUtils.getSharedPreferences(
                    "akconfig").getString(
                    "user_id", "");
        }

        // With no saved user, which happens on first run or after unregister clears the
        // preferences, a signed-in user is registered on the server; with none signed in, the
        // current regId is only saved locally.
        if (StringUtils.isEmpty(oldUserId)) {
            if (StringUtils.isEmpty(AuthManager.getInstance().getUserId())) {
                saveRegistration(regId);
            } else {
                sendRegistrationId();
            }
        } else {
            AuthManager authManager = AuthManager.getInstance();
            String newUserId = authManager.getUserId();

            // Re-register when the user has changed
            if (!StringUtils.isEmpty(newUserId)
                    && !oldUserId.equals(newUserId)) {
                sendRegistrationId();
            }
        }
    }

    /**
     * regId must already be set, because it is sent as-is. RegisterCallback saves it locally once
     * the request succeeds.
     */
    static void sendRegistrationId() {
        ApiClient.getService(UserRepository.class).registerAndroidPlatform(
                regId, new RegisterCallback());
    }

    static void saveRegistration(String regId) {
        SharedPreferences sharedPref = AppUtils
                .getSharedPreferences("akconfig");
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
        AppUtils.getSharedPreferences("akconfig")
                .edit().clear().apply();

        // Send unregister request to server
        if (!StringUtils.isEmpty(savedRegId)) {
            ApiClient.getService(UserRepository.class)
                    .removeAndroidPlatform(savedRegId,
                            new UnregisterCallback(savedRegId));
        }
    }

    /**
     * Reads the saved registration id, or asks Google Cloud Messaging for one, then registers it
     * on the main thread. A failure is only logged; the next start tries again.
     */
    private static final class RegistrationTask extends AsyncTask<Void, Void, String> {
        private final Context context;

        RegistrationTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            SharedPreferences prefs = AppUtils.getSharedPreferences("akconfig");
            String savedRegId = prefs.getString("registration_id", "");
            if (!StringUtils.isEmpty(savedRegId) && prefs.getInt("appVersion", 0) == 39) {
                return savedRegId;
            }
            try {
                gcm = GoogleCloudMessaging.getInstance(context);
                return gcm.register(context.getString(R.string.gcm_sender_id));
            } catch (IOException e) {
                Logger.logDebugAndTrack("[GCM] failed to obtain a registration id", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String registrationId) {
            if (registrationId != null) {
                regId = registrationId;
                register(null);
            }
        }
    }
}
