/*
 * Preference that adds a button widget layout and wires it on every bind from two pieces of state,
 * the public enabled flag and the stored listener.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ellenor.allklips.R;

/**
 * Preference with a button at the end of its row (e.g. "Verify" beside the e-mail address).
 */
public class ButtonPreference extends BasePreference {
    /**
     * Whether the button can be pressed; read each time the row is bound.
     */
    public boolean enabled = true;
    private View.OnClickListener buttonClickListener;

    public ButtonPreference(Context context) {
        super(context);
        // Both constructors set the widget layout, so the row always contains btn_preference.
        setWidgetLayoutResource(R.layout.pref_widget_button);
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.pref_widget_button);
    }

    /**
     * Sets what a press of the button does.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View button = view.findViewById(R.id.btn_preference);
        if (button != null) {
            // Changing enabled alone does not rebind; it takes effect the next time the row is
            // bound.
            button.setEnabled(enabled);
            // A null listener removes any earlier one from the recycled button.
            button.setOnClickListener(buttonClickListener);
        }
    }
}
