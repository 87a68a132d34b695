/*
 * Drives the next step of a Twitter login for an activity. Without an access token yet, it opens
 * the authorization page in TwitterAuthActivity; with a token, it asks the handler to complete the
 * login. Failures are tracked and passed to the handler's handleError.
 */
package com.ellenor.allklips.auth;

import android.app.Activity;
import android.content.Intent;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ViewUtils;

import twitter4j.auth.AccessToken;

final class TwitterLoginCallback implements ListCallback {
    final TwitterLoginHandler owner;
    final Activity activity;

    TwitterLoginCallback(TwitterLoginHandler owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object data) {
        AccessToken token = (AccessToken) data;
        // A finishing activity gets neither navigation nor login completion.
        if (this.activity.isFinishing()) {
            return;
        }

        // A null token means authorization has not happened yet; the page URL comes from the
        // request token the handler already holds.
        if (token == null) {
            String url = this.owner.requestToken.getAuthorizationURL();
            Intent intent = new Intent(this.activity, TwitterAuthActivity.class);
            intent.putExtra("url", url);
            // Request code 3000 identifies this launch when its result comes back to the activity.
            ActivityNavigator.startForResult(this.activity, intent, 3000);
        } else {
            this.owner.completeLogin(this.activity, token);
        }
    }

    @Override
    public final void onFailure(Object oError) {
        Exception error = (Exception) oError;
        Logger.trackException(error);

        ViewUtils.findProgressView(activity);
        this.owner.handleError(error, true, false);
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
