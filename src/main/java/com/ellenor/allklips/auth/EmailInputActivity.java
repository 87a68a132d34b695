/*
 * Asks the user for an email address and returns it to the activity that started it.
 * FacebookSignupCallback launches it with request code 3001 and the Facebook profile name, and
 * FacebookLoginHandler.handleResult reads the returned email extra. The name, when present, is
 * only shown; the email is checked while typing and again on submit.
 */
package com.ellenor.allklips.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.util.EmailValidator;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.TextValidator;
import com.ellenor.allklips.common.widget.EmailFieldValidator;

public class EmailInputActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

	/**
	 * The name travels as the name extra, which onCreate reads back.
	 */
	public static Intent createIntent(Context context, String name) {
		Intent intent = new Intent(context, EmailInputActivity.class);
		intent.putExtra("name", name);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_email_input);

		Bundle bundle = getIntent().getExtras();
		String userName;
		if (bundle != null) {
			userName = bundle.getString("name");
		} else {
			userName = "";
		}

		View contentView = ViewUtils.getContentView(this);

		EditText nameField = ViewUtils.findViewById2(contentView, R.id.edt_name);
		// With no extras the name is empty, so the name field and its label are hidden and only
		// the email is asked for.
		if (StringUtils.isEmpty(userName)) {
			nameField.setVisibility(View.GONE);
			ViewUtils.setVisibility(contentView, R.id.txt_name, View.GONE);
		} else {
			nameField.setText(userName);
		}

		emailField = ViewUtils.findViewById2(contentView, R.id.edt_email);

		emailField.requestFocus();

		EmailFieldValidator validationWatcher = new EmailFieldValidator();
		validationWatcher.attach(emailField);
		// Validation runs 500 ms after typing stops, and errors are shown on the email field
		// itself.
		validationWatcher.delayMillis = 500L;
		validationWatcher.listener = TextValidator.createErrorListener(emailField);

		ViewUtils.setOnClick(contentView, R.id.btn_signup, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.getInstance().startTracking(this);

		// Waits 300 ms before showing the keyboard; the runnable skips it if the activity is
		// already finishing.
		emailField.postDelayed(ShowKeyboardRunnable.create(this), 300);
	}

	EditText emailField;

	@Override
	public void onClick(View view) {
		String email = emailField.getText().toString();

		// Empty and malformed input keep the screen open with a toast; a valid address hides the
		// keyboard before finishing so it does not stay up over the caller.
		if (TextUtils.isEmpty(email)) {
			ToastBuilder.showMessage("Email is required");

		} else if (!new EmailValidator().isValid(email)) {
			ToastBuilder.showMessage("Email format is invalid");

		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

			Intent intent = new Intent();
			intent.putExtra("email", email);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
