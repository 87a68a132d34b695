/*
 * Collects user feedback, made of a category from a spinner and free text, and sends it through
 * ReportApi with device and build details. The send button is enabled only while the text has
 * non-blank content. The first spinner entry is a disabled prompt that must be changed before
 * sending. After a send attempt the activity shows a reminder and finishes without waiting for the
 * report's callback.
 */
package com.ellenor.allklips.common.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.ReportApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.util.ViewUtils;

import java.util.HashMap;

public class FeedbackActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private Spinner categorySpinner;
    private Button sendButton;

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);

        this.categorySpinner = (Spinner) findViewById(R.id.spn_category);
        CategoryAdapter adapter = new CategoryAdapter(this);
        categorySpinner.setAdapter(adapter);

        EditText edtContent = (EditText) findViewById(R.id.edt_content);
        edtContent.addTextChangedListener(this);

        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        // Starts disabled because the text field is empty; afterTextChanged updates it as the user
        // types.
        sendButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int position = this.categorySpinner.getSelectedItemPosition();
        // Position 0 is the prompt entry. It cannot be picked from the dropdown but is the initial
        // selection, so the user is asked to choose and stays on the screen.
        if (position == 0) {
            new AlertDialog.Builder(this)
                    .setPositiveButton(R.string.ok, null)
                    .setMessage(R.string.feedback_select_ctg).show();
            return;
        }

        // The keys array is matched to the displayed category array by index, so position 2 sends
        // keys[2]; a position outside keys leaves category null.
        String[] keys = this.getResources().getStringArray(R.array.feedback_category_keys);
        String category = null;
        if (!ArrayUtils.isEmpty(keys) && position >= 0 && position < keys.length) {
            category = keys[position];
        }

        // Without a category nothing is sent, yet the reminder toast and finish below still run.
        if (category != null) {
            HashMap<String, String> info = new HashMap<String, String>();
            info.put("platform", "android");
            info.put("build_tag", "release_1.2-b39-2385850");
            info.put("build_version", "1.2");
            info.put("device_model", Build.MODEL);
            // All values go as strings, so an SDK_INT of 21 is sent as "21".
            info.put("platform_version", String.valueOf(Build.VERSION.SDK_INT));

            String content = null;
            View edtContent = this.findViewById(R.id.edt_content);
            if (edtContent instanceof TextView) {
                content = ((TextView) edtContent).getText().toString();
            }

            // FeedbackCallback receives the outcome later, after finish below has already been
            // called.
            ReportApi api = ApiClient.getService(ReportApi.class);
            api.sendUserReport(category, content, info, new FeedbackCallback(this));
        }

        ToastBuilder.showMessageRes(R.string.feedback_reminder);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no-op
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only input counts as empty, so "  " keeps the button disabled.
        boolean enableSend = s.toString().trim().length() != 0;
        sendButton.setEnabled(enableSend);
    }

    private final class CategoryAdapter extends ArrayAdapter<CharSequence> {

        public CategoryAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item, context.getResources().getTextArray(R.array.feedback_category));
            this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public final boolean isEnabled(int position) {
            // The first entry is the prompt, so it cannot be selected in the dropdown.
            return position != 0;
        }

        @Override
        public final View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);

            TextView tv = ViewUtils.findViewById2(view, android.R.id.text1);
            if (tv != null) {
                // Disabled entries are drawn gray and the rest black, following isEnabled.
                if (this.isEnabled(position)) {
                    tv.setTextColor(Color.BLACK);
                } else {
                    tv.setTextColor(Color.GRAY);
                }
            }

            return view;
        }
    }
}
