/*
 * Drives an authentication form from the button click to the result. The sign-up button hides the
 * keyboard, checks the fields, shows the progress overlay and hands the credentials to the
 * provider that the host's AuthStateHolder creates. The Facebook and Twitter buttons instead store
 * their handler in that holder and start it. onActivityResult passes the SigninActivity result
 * straight to the host and every other request to the stored provider. Subclasses call setupInputs
 * and releaseInputs as a pair to attach and detach the live field checks.
 */
package com.ellenor.allklips.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.AkFragment;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.EmailValidator;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.TextValidator;
import com.ellenor.allklips.common.widget.NewPasswordValidator;
import com.ellenor.allklips.common.widget.EmailFieldValidator;

/**
 * Base of the sign-up and sign-in forms. It holds the inputs and their checks, the progress
 * overlay, the Facebook and Twitter buttons and the link to SigninActivity. Its host activity must
 * implement SigninHost, and must pass every activity result on to it, so that the providers'
 * results arrive here.
 */
public abstract class SignupFragment extends AkFragment implements View.OnClickListener {

    /** Request code of SigninActivity, whose "loginInfo" result ends the form as a sign-in. */
    static final int REQUEST_SIGNIN = 3002;

    /**
     * Filled by onCreateView from the layout that getLayoutResId names.
     */
    EditText nameField;
    EditText emailField;
    EditText passwordField;

    /**
     * Created by setupInputs and null until then; releaseInputs allows for that.
     */
    private EmailFieldValidator emailWatcher;
    private NewPasswordValidator passwordValidator;

    protected abstract int getLayoutResId();

    /**
     * True for the sign-up form: a name is asked for, the password needs six characters, and
     * "Sign up" creates the account.
     */
    protected boolean isSignupMode() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);

        nameField = (EditText) ViewUtils.findOptionalView(view, R.id.edt_name);
        emailField = (EditText) ViewUtils.findOptionalView(view, R.id.edt_email);
        passwordField = (EditText) ViewUtils.findOptionalView(view, R.id.edt_password);

        // A layout holds only some of these buttons.
        setOptionalClick(view, R.id.btn_signup);
        setOptionalClick(view, R.id.btn_facebook);
        setOptionalClick(view, R.id.btn_twitter);
        setOptionalClick(view, R.id.btn_goto_signin);
        return view;
    }

    private void setOptionalClick(View view, int id) {
        View button = ViewUtils.findOptionalView(view, id);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    /**
     * The login callback of the e-mail form; its failures show their message.
     */
    protected ListCallback<LoginInfo> createLoginCallback() {
        return new SignupCallback(this);
    }

    /**
     * Attaches the live checks to the e-mail field and, when signing up, to the password field.
     */
    protected void setupInputs() {
        // Each live check reports through an error listener bound to the field it watches, so its
        // message appears on that field.
        emailWatcher = new EmailFieldValidator();
        emailWatcher.delayMillis = 500L;
        emailWatcher.attach(emailField);
        emailWatcher.listener = TextValidator.createErrorListener(emailField);

        // Only sign-up gets a live password check, so in sign-in mode passwordValidator stays null
        // for releaseInputs.
        if (isSignupMode()) {
            passwordValidator = new NewPasswordValidator();
            passwordValidator.delayMillis = 500L;
            passwordValidator.attach(passwordField);
            passwordValidator.listener = TextValidator.createErrorListener(passwordField);
        }
    }

    protected void releaseInputs() {
        if (emailWatcher != null) {
            emailWatcher.detach();
        }
        if (passwordValidator != null) {
            passwordValidator.detach();
        }
    }

    /**
     * Hides the keyboard and clears the fields' errors before the inputs are checked.
     */
    void prepareSubmit() {
        View view = getView();
        if (view != null) {
            // The keyboard is hidden only when there is a view, since the window token comes from
            // it.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Clears the errors that the live checks left on these fields.
        emailField.setError(null);
        passwordField.setError(null);
    }

    /**
     * Checks the name (sign-up), the e-mail address and the password. The first wrong field gets
     * the focus and its message, and false is returned.
     */
    boolean validateInputs() {
        // The name is trimmed first, so a name made only of spaces is refused.
        if (isSignupMode() && TextUtils.isEmpty(nameField.getText().toString().trim())) {
            return refuse(nameField, R.string.msg_enter_name);
        }
        // Trimmed before both checks, so spaces around the address never fail it.
        String email = emailField.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !new EmailValidator().isValid(email)) {
            return refuse(emailField, R.string.msg_invalid_email);
        }
        String password = passwordField.getText().toString();
        // Sign-up needs at least six characters after trimming, e.g. "  abc  " counts as 3 and is
        // refused; onClick still sends the password untrimmed.
        if (isSignupMode() && password.trim().length() < 6) {
            return refuse(passwordField, R.string.msg_invalid_password);
        }
        // In sign-in mode only emptiness is checked, so a password of spaces passes.
        if (TextUtils.isEmpty(password)) {
            return refuse(passwordField, R.string.msg_enter_password);
        }
        return true;
    }

    /**
     * Always returns false, so validateInputs can return its result directly; the text is selected
     * so the user can type over it at once.
     */
    private static boolean refuse(EditText field, int messageRes) {
        ToastBuilder.showMessageRes(messageRes);
        field.selectAll();
        field.requestFocus();
        return false;
    }

    /**
     * Covers the screen with the progress overlay until onAuthSuccess or onAuthFailed.
     */
    void onSubmitStarted() {
        // The overlay gets the view_progress id so that it can be found again by that id.
        ViewUtils.createProgressView(getActivity()).setId(R.id.view_progress);
    }

    void onAuthSuccess(LoginInfo info) {
        // A reply can arrive after the form has left its activity.
        if (!isAdded()) {
            return;
        }
        ViewUtils.findProgressView(getActivity());
        ((SigninHost) getActivity()).onLoginSuccess(info);
    }

    void onAuthFailed() {
        // getActivity is null once the fragment is detached, so the lookup is skipped then.
        if (isAdded()) {
            ViewUtils.findProgressView(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_signup) {
            prepareSubmit();
            if (validateInputs()) {
                onSubmitStarted();
                // The cast needs the host's provider for e-mail forms to be a
                // CredentialAuthMethod; createProvider is called again on every submit.
                AuthStateHolder.CredentialAuthMethod provider =
                        (AuthStateHolder.CredentialAuthMethod) getAuthState().createProvider();
                // The name is read in sign-in mode too, so a layout that uses this button must
                // contain edt_name.
                provider.signUpWithCredentials(emailField.getText().toString(),
                        passwordField.getText().toString(), nameField.getText().toString(),
                        createLoginCallback());
            }
        } else if (viewId == R.id.btn_facebook) {
            startProvider(new FacebookLoginHandler());
        } else if (viewId == R.id.btn_twitter) {
            startProvider(new TwitterLoginHandler());
        } else if (viewId == R.id.btn_goto_signin) {
            // Opened for a result, which onActivityResult receives under REQUEST_SIGNIN.
            ActivityNavigator.startForResult(this, SigninActivity.createIntent(getActivity()), REQUEST_SIGNIN);
        }
    }

    /**
     * The provider shows its own error messages, so its callbacks here only end the progress.
     */
    private void startProvider(AuthStateHolder.AuthMethod provider) {
        onSubmitStarted();
        // Stored so that onActivityResult can hand the provider's activity results back to it.
        getAuthState().provider = provider;
        // isSignupMode tells the provider whether this is a sign-up or a sign-in.
        provider.start(getActivity(), isSignupMode(), new SignupCompleteCallback(this));
    }

    private AuthStateHolder getAuthState() {
        return ((SigninHost) getActivity()).getAuthState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGNIN) {
            // A cancelled or empty result does nothing, and the form stays open.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ((SigninHost) getActivity()).onLoginSuccess(data.getParcelableExtra("loginInfo"));
            }
            return;
        }
        AuthStateHolder.AuthMethod provider = getAuthState().provider;
        if (provider != null) {
            // Request codes that the provider does not own are left for it to reject, as
            // TwitterLoginHandler does for any code other than 3000.
            provider.handleResult(getActivity(), requestCode, resultCode, data, new SignupResultCallback(this));
        }
    }
}
