/*
 * Sign-in variant of SignupFragment: it reuses the base fragment's view and input handling with
 * its own layout and sign-in mode, and adds sign-in and forgot-password buttons. A valid sign-in
 * creates a fresh credential provider in the host's AuthStateHolder and sends the email and
 * password with a SigninCallback bound to this fragment.
 */
package com.ellenor.allklips.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.ViewUtils;

public class SigninFragment extends SignupFragment {

    public static SigninFragment newInstance() {
        return new SigninFragment();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.frg_signin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The inherited input fields are pointed at this layout's views before setupInputs uses
        // them.
        emailField = ViewUtils.findViewById2(view, R.id.edt_email);
        passwordField = ViewUtils.findViewById2(view, R.id.edt_password);

        ViewUtils.setOnClick(view, R.id.btn_signin, this);
        ViewUtils.setOnClick(view, R.id.btn_forgot_password, this);

        setupInputs();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseInputs();
    }

    @Override
    protected final boolean isSignupMode() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; only the two buttons below get sign-in handling
        // here.
        super.onClick(v);

        int viewId = v.getId();
        if (viewId == R.id.btn_signin) {
            prepareSubmit();
            if (validateInputs()) {
                onSubmitStarted();
                
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                SigninHost activity = (SigninHost) getActivity();
                AuthStateHolder authState = activity.getAuthState();
                if (authState != null) {
                	// The cast holds because createProvider returns a DefaultAuthProvider;
                	// replacing the provider means responses to an earlier attempt still reach
                	// that attempt's own callback.
                	AuthStateHolder.AuthMethod provider = authState.createProvider();
                	if (provider != null) {
                		((AuthStateHolder.CredentialAuthMethod)provider).signInWithCredentials(email, password, createLoginCallback());
                	}
                }
            }
        } else if (viewId == R.id.btn_forgot_password) {
            ResetPasswordDialogFragment.showIfAbsent(getFragmentManager());
        }
    }

    @Override
    protected final ListCallback<LoginInfo> createLoginCallback() {
        return new SigninCallback(this);
    }

}
