/*
 * Runs on a background thread but reads and writes the handler's shared client and request token.
 * A run with a verifier therefore needs the request token that an earlier run without a verifier
 * stored.
 */
package com.ellenor.allklips.auth;

import com.ellenor.allklips.common.util.CallbackAsyncTask;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Talks to Twitter's OAuth endpoints off the main thread for TwitterLoginHandler. Without a
 * verifier it gets a new request token and answers null, so the callback opens the authorization
 * page; with one it trades the authorized request token for the access token.
 */
final class TwitterTokenTask extends CallbackAsyncTask<Void, Void, AccessToken> {

    private final TwitterLoginHandler owner;
    private final String verifier;

    TwitterTokenTask(TwitterLoginHandler owner, String verifier) {
        this.owner = owner;
        this.verifier = verifier;
    }

    @Override
    protected AccessToken doInBackground(Void... params) {
        try {
            if (verifier == null) {
                owner.requestToken = owner.twitter.getOAuthRequestToken(TwitterLoginHandler.CALLBACK_URL);
                return null;
            }
            return owner.twitter.getOAuthAccessToken(owner.requestToken, verifier);
        } catch (TwitterException e) {
            // The error goes into the task's error field and null is returned, so a failure and
            // the request-token step both end with a null result.
            error = e;
            return null;
        }
    }
}
