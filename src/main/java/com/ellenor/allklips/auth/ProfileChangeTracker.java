/*
 * Waits for the Facebook profile to load after login, then hands it with the saved access token to
 * FacebookLoginHandler.onProfileReady.
 */
package com.ellenor.allklips.auth;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

final class ProfileChangeTracker extends ProfileTracker {

    final FacebookLoginHandler owner;
    final AccessToken token;

    ProfileChangeTracker(FacebookLoginHandler owner, AccessToken token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    protected final void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
        // Stopping first makes this fire only once per login.
        stopTracking();
        owner.onProfileReady(token, currentProfile);
    }
}
