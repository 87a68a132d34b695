/*
 * Runs the Facebook login flow and turns its result into an app login through AuthManager. start
 * registers this object with the SDK's LoginManager and asks for the public profile and email; the
 * SDK answers through onSuccess, onCancel or onError once handleResult passes activity results to
 * the CallbackManager. A successful login waits for the profile, then submits the access token,
 * and FacebookSignupCallback handles the server's reply. The activity, caller callback and profile
 * name sit in fields so those helper classes can reach them.
 */
package com.ellenor.allklips.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.auth.AuthParams;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.CollectionUtils;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CancellationException;

public final class FacebookLoginHandler implements FacebookCallback, AuthStateHolder.AuthMethod {

    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;

    Activity activity;
    /**
     * Set after the first authorization error and never cleared, so onError retries after logging
     * out at most once per handler.
     */
    private boolean retriedAfterLogout;
    /**
     * Also one-way: the email permission dialog is offered once, and a second refusal only shows a
     * toast.
     */
    private boolean permissionPromptShown;

    ListCallback<LoginInfo> callback;
    String userName;

    @Override
    public final void start(Activity activity, boolean isSignup, ListCallback<LoginInfo> callback) {
        // The SDK is initialised before the CallbackManager and LoginManager below are used.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        this.activity = activity;
        this.callback = callback;

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
        requestBasicPermissions();
    }

    @Override
    public final boolean handleResult(Activity activity, int reqCode, int resultCode,
                                      Intent intent, ListCallback<LoginInfo> callback) {
        // The latest caller's callback replaces the stored one, so outcomes reported later go to
        // it.
        this.callback = callback;

        // SDK login results are tried first; only results it does not claim fall through to the
        // email step.
        boolean handled = callbackManager.onActivityResult(reqCode, resultCode, intent);
        if (handled) {
            return true;
        }

        // The email screen's result: the Facebook session was kept when it was launched, so the
        // current token is sent together with the typed email.
        if (reqCode == 3001 && resultCode == Activity.RESULT_OK) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                onLoginFailed(new IllegalStateException("FB access token not found"));
                return false;
            }
            Bundle bundle = intent.getExtras();
            String email = bundle.getString("email");
            AuthParams authParams = new AuthParams.AuthParamsBuilder.FacebookAuthBuilder()
                .setEmail(email)
                .setAccessToken(accessToken.getToken())
                .build();
            submitLoginInfo(authParams);
            return true;
        }

        return false;
    }

    private void requestBasicPermissions() {
        logInWithPermissions("public_profile", "email");
    }

    private void logInWithPermissions(String... permissions) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissions));
    }

    @Override
    public final void onSuccess(Object result) {
        LoginResult loginResult = (LoginResult) result;
        AccessToken accessToken = loginResult.getAccessToken();

        Collection<String> declinedPermissions = accessToken.getDeclinedPermissions();
        // The login is incomplete only when email is among the declined permissions; when
        // CollectionUtils reports the list empty nothing counts as declined.
        boolean needEmail = !CollectionUtils.isEmpty(declinedPermissions) && declinedPermissions.contains("email");

        if (needEmail) {
            // The caller is told of the failure, with no exception, before the user is offered
            // another try.
            onLoginFailed(null);
            if (permissionPromptShown) {
                ToastBuilder.showShortMessageRes(R.string.err_connect_facebook);
            } else {
                permissionPromptShown = true;

                // The OK button re-requests just the email permission, and its answer comes back
                // through onSuccess again.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.msg_fb_email_permission_req).setPositiveButton(R.string.ok,
                    FbPermissionClickListener.create(this)).setNegativeButton(R.string.cancel, null).show();
            }
            return;
        }

        Profile profile = Profile.getCurrentProfile();
        // The profile may not be loaded yet; a tracker then waits for it, replacing any earlier
        // tracker so only one can call onProfileReady.
        if (profile == null) {
            if (profileTracker != null) {
                Logger.logWarning("Weird; ProfileTracker already exists");
                profileTracker.stopTracking();
            }
            profileTracker = new ProfileChangeTracker(this, accessToken);
            // FB profile fetch is async
        } else {
            onProfileReady(accessToken, profile);
        }
    }

    /**
     * Keeps the profile name for the email screen, then logs in with the access token alone.
     */
    final void onProfileReady(AccessToken accessToken, Profile profile) {
        userName = profile.getName();
        AuthParams authParams = new AuthParams.AuthParamsBuilder.FacebookAuthBuilder()
            .setAccessToken(accessToken.getToken())
            .build();
        submitLoginInfo(authParams);
    }

    @Override
    public final void onCancel() {
        onLoginFailed(new CancellationException("FB login cancelled"));
    }

    @Override
    public final void onError(FacebookException e) {
        // On the first authorization error the session is logged out and the basic permissions
        // requested again; any other error, or a second one, fails the login.
        if (!retriedAfterLogout && e instanceof FacebookAuthorizationException) {
            retriedAfterLogout = true;
            LoginManager.getInstance().logOut();
            requestBasicPermissions();
        } else {
            onLoginFailed(e);
        }
    }

    private void submitLoginInfo(AuthParams authParams) {
        AuthManager authManager = AuthManager.getInstance();
        authManager.login(authParams, new FacebookSignupCallback(this));
    }

    /**
     * Failures are logged and tracked even when no callback is set.
     */
    final void onLoginFailed(Exception e) {
        Logger.logErrorAndTrack("Failed to login fb", e);
        if (callback != null) {
            callback.onFailure(e);
        }
    }
}
