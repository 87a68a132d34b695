/*
 * Keeps the app's single session: the access token, the signed-in user and the user's topic
 * subscriptions, persisted in the aks shared preferences. getInstance restores them while state is
 * 0, trusting a stored token and user and then refreshing the user, or else falling back to the
 * luat/atx token or a new token request. setToken pushes each token into ApiClient's Authorization
 * header and registers a LogoutProducer on the bus; logout reverses this and can also revoke the
 * server session. Network actions go through ApiClient services, with callback objects that are
 * given this manager.
 */
package com.ellenor.allklips.common.api.manager;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.api.AuthApi;
import com.ellenor.allklips.common.api.UserRepository;
import com.ellenor.allklips.common.auth.AuthParams;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.auth.TokenInfo;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.Subscription;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.gcm.GcmRegistrar;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.lang.ref.Reference;
import java.util.HashSet;
import java.util.Set;

import retrofit.client.Response;

public final class AuthManager {
    private static AuthManager instance;
    public User user;
    /** Produces a {@link LogoutEvent} to bus subscribers while a token is set. */
    public LogoutProducer busProducer;
    /**
     * setUser replaces this set only when the user carries a subscription list, and isSubscribed
     * looks topics up here.
     */
    public Set<Subscription> subscriptions;
    /** 0: no user, 1: user set without saving, 2: user set and saved */
    public byte sessionState;
    /**
     * Request id of the latest fetchMe, kept so scheduleRefresh can cancel one still pending; -1
     * before any fetch.
     */
    private int refreshRequestId = -1;
    /**
     * logout removes this from the main handler, so a queued refresh does not run after sign-out.
     */
    Runnable refreshTask;
    /** The token last handed to ApiClient's Authorization header. */
    private String accessToken;
    /** 0: no token, 2: got access token, -1: waiting for a new token */
    private byte state;

    {
        state = 0;
        sessionState = 0;
        subscriptions = new HashSet<Subscription>();
    }

    private AuthManager() {}

    /**
     * Creates the singleton if needed and, while state is 0, restores the session from the aks
     * preferences; states 2 and -1 return at once, so a token request in flight is not started
     * twice. Example: a stored token t whose expiry x has already passed yields null, so token and
     * user are cleared and restoreSession runs. A valid one is applied without saving and renewed
     * when it expires within a day.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        if (instance.state != 0) {
            return instance;
        }

        // set state of session
        final AuthManager manager = instance;
        final SharedPreferences sharedPreferences = AppUtils.getSharedPreferences("aks");
        final String tokenStr = sharedPreferences.getString("t", null);
        final long expireTime = sharedPreferences.getLong("x", 0);
        final TokenInfo token = createTokenInfo(tokenStr, expireTime);
        // Counted as expired only when a token string was stored but rejected for its time; when
        // no token was stored at all, nothing is tracked.
        if (token == null && !StringUtils.isEmpty(tokenStr)) {
            Analytics.getInstance().trackEvent("token", "expired");
        }

        if (token == null) {
            manager.clearToken();
            clearUser(sharedPreferences);
            manager.restoreSession();
        } else {
            // First, trust user's credential from previous session
            manager.setToken(token, false);
            User user = null;
            final String userId = sharedPreferences.getString("user_id", null);
            if (userId != null) {
                user = new User();
                user.id = userId;
                user.name = sharedPreferences.getString("user_name", null);
                user.displayName = sharedPreferences.getString("user_display", null);
                user.uniqueId = sharedPreferences.getString("user_uniqId", null);
                user.email = sharedPreferences.getString("user_email", null);
                final String photoUrl = sharedPreferences.getString("user_avatar_url", null);
                if (!StringUtils.isEmpty(photoUrl)) {
                    user.photos = new String[] { photoUrl };
                }
                // unverified is set only when the key exists; otherwise it keeps whatever value
                // User gives it by default.
                if (sharedPreferences.contains("user_unverified")) {
                    user.unverified = sharedPreferences.getBoolean("user_unverified", true);
                }
            }
            if (user != null) {
                // Restore the user saved by the previous session
                manager.setUser(user, false);
                // then fetch fresh user info
                manager.scheduleRefresh();
            }
            // Extend expiration time
            if (isExpiringSoon(token.expirationTimeInSec, DateUtils.DAY_IN_MILLIS)) {
                Analytics.getInstance().trackEvent("token", "extend");
                final AuthApi api = ApiClient.getService(AuthApi.class);
                // The current token stays in use while TokenExtendCallback waits for the renewal
                // result.
                api.renewToken(new TokenExtendCallback(manager));
            }
        }
        return instance;
    }

    /**
     * With silently true, the session is cleared locally (no server revoke, no GCM unregistration)
     * before the singleton is dropped. With false, the instance is just dropped, leaving the
     * stored token and ApiClient's header as they are. In both cases the next getInstance rebuilds
     * from preferences.
     */
    public static void release(boolean silently) {
        if (silently && instance != null) { instance.logout(true); }
        instance = null;
    }

    public final boolean isLoggedIn() {
        return user != null;
    }

    public final boolean isVerifiedLogin() {
        return user != null && user.isVerified();
    }

    /**
     * The caller's callback is wrapped in LoginCallback, which is given this manager, before
     * AuthApi.loginWithProvider is called.
     */
    public final void login(AuthParams params, ListCallback<LoginInfo> callback) {
        final AuthApi api = ApiClient.getService(AuthApi.class);
        final ListCallback<LoginInfo> loginCallback = createLoginCallback(callback);
        api.loginWithProvider(params, loginCallback);
    }

    /**
     * Asks the server about the current user's verification.
     *
     * @param callback called with the verification result
     */
    public final void verifyEmail(final ListCallback<VerificationResult> callback) {
        final UserRepository userRepository = ApiClient.getService(UserRepository.class);
        // EmailVerifyCallback is handed the user as it is at call time.
        userRepository.verifyEmail(new EmailVerifyCallback(this, callback, user));
    }

    public final void subscribe(String topicId, ListCallback<Boolean> callback) {
        final UserRepository userRepository = ApiClient.getService(UserRepository.class);
        userRepository.followTopic(topicId, createSubscriptionCallback(topicId, true, callback));
    }

    public final void subscribeAll(String[] topicIds, ListCallback<Boolean> callback) {
        final UserRepository userRepository = ApiClient.getService(UserRepository.class);
        // Follows several topics in one request; SubscriptionCallback receives the whole id array.
        userRepository.followTopics(topicIds, new SubscriptionCallback(this, topicIds, callback));
    }

    public final void unsubscribe(String topicId, ListCallback<Boolean> callback) {
        final UserRepository userRepository = ApiClient.getService(UserRepository.class);
        userRepository.unfollowTopic(topicId, createSubscriptionCallback(topicId, false, callback));
    }

    private ListCallback<Response> createSubscriptionCallback(final String topicId, final boolean subscribing,
                                                              final ListCallback<Boolean> callback) {
        return new SubscriptionUpdateCallback(this, subscribing, topicId, callback);
    }

    /**
     * Builds a Subscription from the id and relies on Subscription's equals and hashCode to match
     * stored entries; false when the set is null.
     */
    public final boolean isSubscribed(String topicId) {
        return subscriptions != null && subscriptions.contains(new Subscription(topicId));
    }

    public final ListCallback<LoginInfo> createLoginCallback(final ListCallback<LoginInfo> listener) {
        return new LoginCallback(this, listener);
    }

    /**
     * @return An editor for user properties
     */
    public final ProfileEditor editProfile() {
        if (!isLoggedIn()) {
            throw new IllegalStateException("Not logged in");
        }

        return new ProfileEditor();
    }

    final void updateUser(ProfileUpdate updates, ListCallback<User> callback) {
        final UserRepository userRepository = ApiClient.getService(UserRepository.class);
        userRepository.updateMe(updates, new UserUpdateCallback(this, callback));
    }

    /**
     * Clears the session in a fixed order: cancel the queued refresh, unregister GCM when a user
     * signs out remotely, unregister the LogoutProducer from its bus, then drop the user and the
     * stored token. With local false it also revokes the server session and may switch to the
     * fallback token.
     */
    public final void logout(boolean local) {
        sessionState = 0;
        if (refreshTask != null) {
            AllKlipsApp.getMainHandler().removeCallbacks(refreshTask);
        }
        if (user != null && !local) {
            GcmRegistrar.unregister();
        }
        if (busProducer != null) {
            final LogoutProducer producer = busProducer;
            final Bus bus = producer.busRef == null ? null : producer.busRef.get();
            if (bus != null) {
                try {
                    // Otto throws IllegalArgumentException for a producer that is not registered,
                    // for instance when the queued registration from setToken has not run yet; the
                    // exception is only tracked.
                    bus.unregister(producer);
                } catch (IllegalArgumentException e) {
                    Logger.trackException(e);
                }
            }
            busProducer = null;
        }
        user = null;
        clearToken();

        final SharedPreferences sharedPreferences = AppUtils.getSharedPreferences("aks");
        clearUser(sharedPreferences);

        // clear server session
        if (!local) {
            // State -1 marks a token request in flight. The revoke call goes out first, with the
            // signed-out user's token that the header still holds. If the "luat"/"atx" token is
            // still valid, setToken then applies and saves it. That moves state to 2 and creates
            // a new LogoutProducer.
            postStatus(-1);
            state = -1;
            ApiClient.getService(AuthApi.class).revokeToken(new LogoutCallback(this));
            final TokenInfo tokenInfo = loadFallbackToken(sharedPreferences);
            if (tokenInfo != null) {
                setToken(tokenInfo, true);
            }
        }
    }

    /**
     * Resets state to 0 so the next getInstance restores the session again, then posts an
     * ErrorEvent with the cause on the app bus from the calling thread.
     */
    final void postError(Exception cause) {
        state = 0;
        AllKlipsApp.getBus().post(new ErrorEvent(cause));
    }

    /**
     * Bus subscribers get the IntHolder on the main thread, after the handler reaches this message
     * in its queue.
     */
    static void postStatus(int status) {
        AllKlipsApp.getMainHandler().post(PostEventRunnable.of(status));
    }

    public final String getUserId() { return user == null ? null : user.id; }

    public final String getAccessToken() { return accessToken; }

    public static final class ErrorEvent {
        public final Exception exception;

        public ErrorEvent(Exception exception) {
            this.exception = exception;
        }
    }

    /**
     * Cancels a still-pending fetchMe before starting a new one, so at most one user refresh from
     * this manager is in flight; UserInfoCallback receives the result.
     */
    public final void scheduleRefresh() {
        final UserRepository userRepository = ApiClient.getService(UserRepository.class);
        if (UserRepository.isPending(refreshRequestId)) {
            UserRepository.cancel(refreshRequestId);
        }
        refreshRequestId = userRepository.fetchMe(new UserInfoCallback(this));
    }

    /**
     * True when the expiry, given in seconds, is less than window ms away. Example: exp 1000000 s
     * is 1000000000 ms; at now 999950000 ms the gap is 50000 ms, below a one-day window, so true.
     * With window 0 it is true only once the expiry has passed.
     */
    private static boolean isExpiringSoon(long expTimeInSec, long window) {
        return 1000L * expTimeInSec - System.currentTimeMillis() < window;
    }

    /**
     * Null for an empty token or one already expired, including a missing expiry read as 0.
     */
    private static TokenInfo createTokenInfo(String accessToken, long exp) {
        return !StringUtils.isEmpty(accessToken) && !isExpiringSoon(exp, 0)
                ? new TokenInfo(accessToken, exp) : null;
    }

    /**
     * Reads the second token pair, luat and atx, that logout and restoreSession fall back to.
     */
    private static TokenInfo loadFallbackToken(SharedPreferences pref) {
        final String tokenStr = pref.getString("luat", null);
        final long expireTime = pref.getLong("atx", 0);
        return createTokenInfo(tokenStr, expireTime);
    }

    /**
     * Only the first photo URL is kept, and a null unverified is stored as false.
     */
    static void saveUser(SharedPreferences pref, User user) {
        final SharedPreferences.Editor editor = pref.edit()
                .putString("user_id", user.id)
                .putString("user_name", user.name)
                .putString("user_display", user.displayName)
                .putString("user_uniqId", user.uniqueId)
                .putString("user_email", user.email);
        if (!ArrayUtils.isEmpty(user.photos)) {
            editor.putString("user_avatar_url", user.photos[0]);
        }
        // Save state of user for offline restore
        editor.putBoolean("user_unverified", user.unverified != null && user.unverified);
        editor.apply();
    }

    private static void clearUser(SharedPreferences pref) {
        pref.edit()
                .remove("user_id")
                .remove("user_name")
                .remove("user_display")
                .remove("user_uniqId")
                .remove("user_email")
                .remove("user_avatar_url")
                .remove("user_unverified")
                .apply();
    }

    /**
     * Makes tokenInfo current: state becomes 2, and the token goes to accessToken and to
     * ApiClient's header; with save it is also written to t/x. A null token resets state to 0 and
     * throws.
     */
    final void setToken(TokenInfo tokenInfo, boolean save) {
        if (tokenInfo == null) {
            state = 0;
            throw new IllegalArgumentException("null token");
        }
        state = 2;
        accessToken = tokenInfo.accessToken;
        ApiClient.setAuthToken(tokenInfo.accessToken);
        if (save) {
            final SharedPreferences pref = AppUtils.getSharedPreferences("aks");
            pref.edit()
                    .putString("t", tokenInfo.accessToken)
                    .putLong("x", tokenInfo.expirationTimeInSec)
                    .apply();
        }
        if (busProducer == null) {
            busProducer = new LogoutProducer();
            final LogoutProducer producer = busProducer;
            final Handler handler = AllKlipsApp.getMainHandler();
            // Register the producer on the main thread, once
            if (!handler.hasMessages(33929)) {
                // 33929 is the Message.what key checked above; sendToTarget queues the
                // registration on the main handler instead of running it inline.
                final Message message = Message.obtain(handler, RegisterProducerRunnable.create(producer, AllKlipsApp.getBus()));
                message.what = 33929;
                message.sendToTarget();
            }
        }
    }

    /**
     * Only resets state and deletes t/x; accessToken and the header set through ApiClient keep
     * their last values.
     */
    private void clearToken() {
        state = 0;
        final SharedPreferences pref = AppUtils.getSharedPreferences("aks");
        pref.edit()
                .remove("t")
                .remove("x")
                .apply();
    }

    /**
     * remember true persists the user and sets sessionState 2; false keeps it in memory only, with
     * sessionState 1. The subscription set is replaced only when the user has a non-null
     * subscription list.
     */
    final void setUser(User user, boolean remember) {
        this.user = user;
        if (user != null && user.subscriptions != null) {
            subscriptions.clear();
            subscriptions.addAll(user.subscriptions);
        }

        if (remember) {
            sessionState = 2;
            final SharedPreferences pref = AppUtils.getSharedPreferences("aks");
            saveUser(pref, user);
        } else {
            sessionState = 1;
        }
    }

    /**
     * Applies and saves the luat/atx token when it is still valid; otherwise sets state -1 and
     * asks AuthApi.getToken for a new one, handled by AnonymousTokenCallback.
     */
    final void restoreSession() {
        final SharedPreferences pref = AppUtils.getSharedPreferences("aks");
        final TokenInfo tokenInfo = loadFallbackToken(pref);
        if (tokenInfo != null) {
            setToken(tokenInfo, true);
            return;
        }
        state = -1;
        // Request a new access token
        AuthApi authApi = ApiClient.getService(AuthApi.class);
        authApi.getToken(new AnonymousTokenCallback(this));
    }

    /**
     * The private constructor means instances come only from LogoutProducer.
     */
    public static final class LogoutEvent { private LogoutEvent() {} }

    public static final class LogoutProducer {
        /**
         * The bus the producer was registered on, held through a Reference; logout reads it to
         * unregister, and null means there is nothing to unregister.
         */
        Reference<Bus> busRef;

        private LogoutProducer() {}

        /**
         * Otto calls this when a LogoutEvent subscriber registers while the producer is
         * registered, handing that subscriber a fresh event.
         */
        @Produce
        public final LogoutEvent produceLogout() {return new LogoutEvent();}
    }
}
