/*
 * Runs the Twitter sign-in as two trips. With no stored token, start has TwitterTokenTask fetch a
 * request token. The authorization page then returns a verifier to handleResult, which runs the
 * task again to trade that verifier for an access token. Each task reports to a
 * TwitterLoginCallback. completeLogin sends a token to AuthManager with this object as the
 * callback, so the server's answer passes through onSuccess or onFailure on its way to the
 * caller's callback. That callback is replaced on every start and handleResult.
 */
package com.ellenor.allklips.auth;

import android.app.Activity;
import android.content.Intent;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.auth.AuthParams;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.ToastBuilder;

import java.util.concurrent.CancellationException;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in through twitter4j, whose consumer key and OAuth addresses come from its
 * configuration (twitter4j.properties). The user authorizes the app in TwitterAuthActivity
 * (request code 3000); the access token is then sent to the app's server, which answers the login
 * to this handler.
 */
public final class TwitterLoginHandler implements AuthStateHolder.AuthMethod, ListCallback<LoginInfo> {

    /** TwitterAuthActivity returns when its page reaches this address. */
    static final String CALLBACK_URL = "http://localhost/authcallback";

    /**
     * Shared with TwitterTokenTask, which writes requestToken here and reads it back to trade the
     * verifier, so both trips must use the same handler.
     */
    final Twitter twitter = new TwitterFactory().getInstance();
    RequestToken requestToken;
    /** Kept after authorization, so that a new attempt skips the authorization page. */
    private AccessToken accessToken;
    private ListCallback<LoginInfo> callback;

    @Override
    public final void start(Activity activity, boolean isSignup, ListCallback<LoginInfo> callback) {
        this.callback = callback;
        TwitterLoginCallback loginCallback = new TwitterLoginCallback(this, activity);
        // A kept token goes straight to the login step, with no trip to Twitter first.
        if (accessToken != null) {
            loginCallback.onSuccess(accessToken);
        } else {
            // A null verifier makes the task fetch a request token.
            runTask(activity, null);
        }
    }

    @Override
    public final boolean handleResult(Activity activity, int reqCode, int resultCode,
                                      Intent intent, ListCallback<LoginInfo> callback) {
        // False tells the caller that the result belongs to another request, and the callback is
        // left unchanged in that case.
        if (reqCode != 3000) {
            return false;
        }
        // The result arrives in a new call, so the callback given here replaces the one from
        // start.
        this.callback = callback;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            runTask(activity, intent.getStringExtra("oauth_verifier"));
        } else {
            // A cancelled or empty result fails with a CancellationException, shows no message and
            // keeps any stored access token.
            handleError(new CancellationException("Twitter authorization cancelled"), false, false);
        }
        return true;
    }

    private void runTask(Activity activity, String verifier) {
        TwitterTokenTask task = new TwitterTokenTask(this, verifier);
        task.setCallback(new TwitterLoginCallback(this, activity));
        task.execute();
    }

    /**
     * Sends the access token to the app's server; its answer comes back to onSuccess or onFailure.
     */
    void completeLogin(Activity activity, AccessToken token) {
        // Kept before the server answers; a failed server login clears it again through onFailure.
        accessToken = token;
        AuthParams params = new AuthParams.AuthParamsBuilder.TwitterAuthBuilder()
                .setAccessToken(token.getToken(), token.getTokenSecret())
                .setUserId(token.getUserId())
                .build();
        AuthManager.getInstance().login(params, this);
    }

    /**
     * Reports a failed sign-in to the caller. showMessage shows the Twitter error message;
     * dropToken forgets the access token, so the next attempt authorizes again.
     */
    void handleError(Exception e, boolean showMessage, boolean dropToken) {
        if (showMessage) {
            ToastBuilder.showShortMessageRes(R.string.err_connect_twitter);
        }
        if (dropToken) {
            accessToken = null;
        }
        // A failure that comes before any callback has been set is dropped.
        if (callback != null) {
            callback.onFailure(e);
        }
    }

    @Override
    public final void onSuccess(LoginInfo info) {
        if (callback != null) {
            callback.onSuccess(info);
        }
    }

    @Override
    public final void onFailure(Exception e) {
        // Both flags are true here, so a failed server login shows the Twitter error toast and
        // forgets the token, and the next attempt goes through authorization again.
        handleError(e, true, true);
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
