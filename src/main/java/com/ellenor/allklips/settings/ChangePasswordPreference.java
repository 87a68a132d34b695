/*
 * Provides a dialog preference for changing the password or asking for a reset email. Each time
 * the dialog view is built, it finds the current, new and confirm fields, attaches the two
 * validators, and wires the layout's change and reset buttons to onClick. Change checks the fields
 * and sends the current and new password through UserRepository with a PasswordChangeCallback.
 * Reset sends the signed-in user's email through AuthApi with a ResetEmailCallback. On success,
 * both callbacks close the dialog and report it as a positive click, and onDismiss detaches the
 * validators again.
 */
package com.ellenor.allklips.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.AuthApi;
import com.ellenor.allklips.common.api.UserRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.BaseDialogPreference;
import com.ellenor.allklips.common.widget.ConfirmPasswordValidator;
import com.ellenor.allklips.common.widget.TextValidator;
import com.ellenor.allklips.common.widget.NewPasswordValidator;

public class ChangePasswordPreference extends BaseDialogPreference implements
		View.OnClickListener {

	private EditText currentPasswordField;
	private EditText newPasswordField;
	private EditText confirmPasswordField;
	private NewPasswordValidator newPasswordValidator;
	private ConfirmPasswordValidator confirmPasswordValidator;

	// Closes the dialog and reports it as confirmed
	static void dismissDialog(ChangePasswordPreference preference) {
		// getDialog is null when no dialog is showing; then nothing is dismissed and no click is
		// reported.
		final Dialog dialog = preference.getDialog();
		if (dialog != null) {
			dialog.dismiss();
			preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		}
	}

	public ChangePasswordPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChangePasswordPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("deprecation")
    @Override
	protected View onCreateView(ViewGroup parent) {
		// AlertDialog hides a button whose label is empty, so only Cancel remains and the layout's
		// own buttons do the confirming.
		setPositiveButtonText("");
		setNegativeButtonText(R.string.cancel);
		return super.onCreateView(parent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected View onCreateDialogView() {
        // The layout must be set before super.onCreateDialogView, because the superclass inflates
        // it.
        setDialogLayoutResource(R.layout.pnl_change_password);
		View v = super.onCreateDialogView();
		

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Set the background explicitly on API levels below 11
            v.setBackgroundColor(getContext().getResources().getColor(R.color.default_bg));
        }

		this.currentPasswordField = ViewUtils.findViewById2(v,
				R.id.edt_currunt_pwd);
		this.newPasswordField = ViewUtils.findViewById2(v, R.id.edt_new_pwd);
		this.confirmPasswordField = ViewUtils.findViewById2(v,
				R.id.edt_confirm_pwd);

		// The validators are created once and kept across reopenings; only the delay is fixed at
		// creation.
		if (newPasswordValidator == null) {
			newPasswordValidator = new NewPasswordValidator();
			newPasswordValidator.delayMillis = 500L;
		}
		// Each opening inflates fresh fields, so the validators are re-attached and their
		// listeners rebuilt to report errors on the current fields.
		newPasswordValidator.attach(newPasswordField);
		newPasswordValidator.listener = TextValidator
				.createErrorListener(newPasswordField);

		if (confirmPasswordValidator == null) {
			// The confirm validator is given the new-password field of the first opening only,
			// since it is not recreated later.
			confirmPasswordValidator = new ConfirmPasswordValidator(
					newPasswordField);
			confirmPasswordValidator.delayMillis = 500L;
		}
		confirmPasswordValidator.attach(confirmPasswordField);
		confirmPasswordValidator.listener = TextValidator
				.createErrorListener(confirmPasswordField);

		Button changePasswordButton = ViewUtils.findViewById2(v,
				R.id.btn_change_password);
		changePasswordButton.setOnClickListener(this);
		Button resetPasswordButton = ViewUtils.findViewById2(v,
				R.id.btn_reset_password);
		resetPasswordButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (newPasswordValidator != null) {
			newPasswordValidator.detach();
		}
		if (confirmPasswordValidator != null) {
			confirmPasswordValidator.detach();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.btn_change_password) {

			// Checks run in order and stop at the first failure, which shows a toast, selects the
			// field's text and focuses it. For example, new password "abc12" has length 5 < 6 and
			// gets the invalid-password toast.
			if (TextUtils.isEmpty(currentPasswordField.getText())) {
				ToastBuilder.showMessageRes(R.string.msg_enter_cur_password);
				currentPasswordField.selectAll();
				currentPasswordField.requestFocus();
			} else {

				String newPassword = newPasswordField.getText().toString();
				if (TextUtils.isEmpty(newPassword)
						|| newPassword.length() < 6) {
					ToastBuilder.showMessageRes(R.string.msg_invalid_password);
					newPasswordField.selectAll();
					newPasswordField.requestFocus();

				} else {
					String confirmPassword = confirmPasswordField.getText()
							.toString();
					if (TextUtils.isEmpty(confirmPassword)
							|| !newPassword.equals(confirmPassword)) {
						ToastBuilder
								.showMessageRes(R.string.msg_notmatch_password);
						confirmPasswordField.selectAll();
						confirmPasswordField.requestFocus();
					} else {
						// At this point the confirm text equals the new password, so that is the
						// value sent.
						final String oldPassword = currentPasswordField
								.getText().toString();
						final String confirmedPassword = confirmPasswordField
								.getText().toString();
						// The reply goes to PasswordChangeCallback, which toasts and closes this
						// dialog on success.
						ApiClient.getService(UserRepository.class)
								.changePassword(oldPassword,
                                        confirmedPassword,
										new PasswordChangeCallback(this));

					}
				}

			}
		} else if (id == R.id.btn_reset_password) {
			// Requires AuthManager to hold a user; the email is also handed to the callback for
			// its success message.
			final String email = AuthManager.getInstance().user.email;
			ApiClient.getService(AuthApi.class).requestPasswordReset(email,
					new ResetEmailCallback(this, email));
		}

	}

}
