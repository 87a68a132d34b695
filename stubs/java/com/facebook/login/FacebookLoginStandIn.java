/*
 * Stand-in for Facebook's login dialog and its Graph API, which can't be had. The served SDK's
 * LoginManager starts FacebookActivity for result; where FacebookActivity would show Facebook's
 * login page and the SDK would then fetch the user's profile from Facebook's servers, this plays
 * the user who logs in and Facebook's answer: a new access token for the user (with the e-mail
 * permission granted or declined) and the user's profile. It returns the result that
 * FacebookActivity gives back; handed to the app's onActivityResult, the SDK's CallbackManager
 * delivers it as a LoginResult to the app's registered FacebookCallback. The same user id always
 * gets the same token, so the app's server sees the same Facebook user again.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Profile;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class FacebookLoginStandIn {

    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private FacebookLoginStandIn() {
    }

    /**
     * The result of the FacebookActivity intent that LoginManager started, after the user logs in
     * as userId (named name) and grants or declines the e-mail permission.
     */
    public static Intent logIn(Intent facebookActivityIntent, String userId, String name, boolean grantEmail) {
        LoginClient.Request request = facebookActivityIntent.getParcelableExtra("request");

        Set<String> granted = new HashSet<String>(request.getPermissions());
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (request.isRerequest() && current != null) {
            granted.addAll(current.getPermissions());
        }
        Set<String> declined = new HashSet<String>();
        // Only the e-mail permission can be declined here and every other requested one is always
        // granted, whereas on Facebook the user may decline any of them.
        if (!grantEmail && granted.remove("email")) {
            declined.add("email");
        }
        AccessToken token = new AccessToken("standin-" + userId, request.getApplicationId(), userId,
                granted, declined, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS), new Date());

        // What the Graph API's /me answers for the user.
        Profile.setCurrentProfile(new Profile(userId, name, null, null, name, null));

        Intent result = new Intent();
        result.putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        return result;
    }
}
