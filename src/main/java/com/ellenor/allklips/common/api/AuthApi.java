/*
 * Wraps the login server's AuthService, with each public method forwarding to one service call
 * through an adapter from createCallback. Before the call, inputs are trimmed and passwords are
 * hashed where needed. Email sign-up and email login hash the password the same way, using the
 * trimmed email as salt, so a stored hash only matches when both sides trim identically.
 */
package com.ellenor.allklips.common.api;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.remote.service.AuthService;
import com.ellenor.allklips.common.auth.AuthParams;
import com.ellenor.allklips.common.auth.Credentials;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.auth.SignUpRequest;
import com.ellenor.allklips.common.auth.TokenInfo;
import com.ellenor.allklips.common.data.ListCallback;

import retrofit.client.Response;

/**
 * atk 로그인 서버와의 통신을 담당한다.
 */
@ApiService(apiType = AuthService.class)
public class AuthApi extends BaseApi<AuthService> {

    public AuthApi(final AuthService api) {
        super(api);
    }

    public static int getErrorMessageRes(final int code) {
        // Maps server error codes to string resources: 40011 gives the duplicate-email message,
        // and every other code gives 0, meaning no known message.
        int msgId = 0;
        switch (code) {
            case 40011:
                msgId = R.string.err_duplicate_email;
                break;
            default:
                break;
        }
        return msgId;
    }

    /**
     * @param callback response 콜백을 의미한다.
     */
    public final void getToken(final ListCallback<TokenInfo> callback) {
        api.getToken(createCallback(callback));
    }

    /**
     * @param callback response 콜백을 의미한다.
     */
    public final void renewToken(final ListCallback<TokenInfo> callback) {
        // Renewing goes through the service's extendToken call.
        api.extendToken(createCallback(callback));
    }

    public final void loginWithProvider(final AuthParams params, final ListCallback<LoginInfo> callback) {
        api.loginWithProvider(params.provider, params.parameters, createCallback(callback));
    }

    public final void signUpWithEmail(final String name, final String email, final String password, final ListCallback<LoginInfo> callback) {
        final String trimmedName = name.trim();
        final String trimmedEmail = email.trim();
        final String encryptedPassword = PasswordHasher.hashPassword(trimmedEmail, password.trim());
        final SignUpRequest request = new SignUpRequest(trimmedName, trimmedEmail, encryptedPassword);
        api.signUp(request, createCallback(callback));
    }

    public final void loginWithEmail(final String email, final String password, final ListCallback<LoginInfo> listCallback) {
        final String trimmedEmail = email.trim();
        final String encryptedPassword = PasswordHasher.hashPassword(trimmedEmail, password.trim());
        final Credentials credentials = new Credentials(trimmedEmail, encryptedPassword);
        api.signIn(credentials, createCallback(listCallback));
    }

    public final void revokeToken(final ListCallback<TokenInfo> callback) {
        api.signOut(createCallback(callback));
    }

    public final void requestPasswordReset(final String email, final ListCallback<Response> callback) {
        // Only the email is trimmed, and the raw Response is handed back to the callback.
        final String trimmedEmail = email.trim();
        api.resetPassword(trimmedEmail, createCallback(callback));
    }
}
