/*
 * Turns edits of one attached TextView into delayed checks. onTextChanged drops any queued check,
 * resets the state to idle, and either rejects empty text at once or posts the text to
 * ValidationHandler after delayMillis. When that message runs, the handler calls the subclass's
 * validate and passes the result to applyResult. That goes through updateState, so the listener
 * hears only changes among the idle, valid and invalid codes. createErrorListener builds a
 * listener that shows those states as the TextView's error.
 */
package com.ellenor.allklips.common.widget;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ViewUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Validates the text of a TextView a moment after each edit
 */
public abstract class TextValidator implements TextWatcher {

    /**
     * State codes passed to ValidationListener; updateState reports only transitions between them.
     */
    private static final byte STATE_VALID = 1;
    private static final byte STATE_INVALID = -1;
    private static final byte STATE_IDLE = 0;
    /**
     * Read at each edit, so a new value applies from the next edit on.
     */
    public long delayMillis = 1000;
    /**
     * Starts idle, so the reset to idle on the first edit fires no callback.
     */
    private byte state = STATE_IDLE;
    private AsyncTask<?, ?, ?> validationTask;
    /**
     * The handler sees this validator only through a weak reference, so queued delayed messages do
     * not keep it reachable. A Handler built without a Looper binds to the constructing thread, so
     * that thread must have a Looper.
     */
    private Handler handler = new ValidationHandler(this);
    /**
     * The only view this validator is registered on, or null.
     */
    private TextView textView;
    /**
     * May be null. Immediate results reach it from onTextChanged, delayed ones from the handler's
     * thread.
     */
    public ValidationListener listener;

    /**
     * Re-attaching the same view does nothing. A different view first unregisters the old one, so
     * only one view drives this validator.
     */
    public final void attach(TextView v) {
        if (textView != v) {
            detach();
            v.addTextChangedListener(this);
            textView = v;
        }
    }

    /**
     * Does nothing when no view is attached.
     */
    public final void detach() {
        if (textView != null) {
            textView.removeTextChangedListener(this);
            textView = null;
        }
    }

    /**
     * Error reported when the text is empty; none by default.
     */
    protected CharSequence getEmptyError() {
        return null;
    }

    /**
     * Stores the new state and notifies the listener when it changed.
     */
    private void updateState(byte state, CharSequence message) {
        // A repeated state fires no callback. For example, two invalid results in a row with
        // different errors report only the first error.
        if (this.state != state) {
            this.state = state;
            if (listener != null)
                listener.onStateChanged(state, message);
        }
    }

    /**
     * Only valid and error are read; the result's text plays no part in the state.
     */
    final void applyResult(ValidationResult result) {
        if (result.valid)
            updateState(STATE_VALID, null);
        else
            updateState(STATE_INVALID, result.error);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Every edit restarts the delay. A pending check of older text is dropped, so only text
        // left unchanged for delayMillis gets validated.
        handler.removeMessages(112);

        if (validationTask != null) {
            validationTask.cancel(true);
            validationTask = null;
        }

        // A String is immutable, so the queued message keeps the text as it was at this edit.
        final String text = s.toString();
        // Resetting to idle first means an unchanged outcome is reported again after an edit:
        // valid, then idle, then valid fires twice.
        updateState(STATE_IDLE, null);

        // Empty text is rejected at once, with no delay and no call to validate. The error comes
        // from getEmptyError().
        if (StringUtils.isEmpty(text))
            applyResult(ValidationResult.invalid(text, getEmptyError()));
        else {
            Message msg = Message.obtain();
            // onTextChanged removes messages with this code and the handler acts only on it, so
            // all three places must use the same value.
            msg.what = 112;
            msg.obj = text;
            // With the default 1000 ms, typing "ab" quickly validates only "ab", one second after
            // the last keystroke.
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * A simple class for holding result of validating a text
     */
    protected static final class ValidationResult {
        protected final String text;
        protected final boolean valid;
        protected final CharSequence error;

        /**
         * Results come only from the two factories, so a valid result always has a null error.
         */
        private ValidationResult(String text, boolean valid, CharSequence error) {
            this.text = text;
            this.valid = valid;
            this.error = error;
        }

        protected static ValidationResult valid(String text) {
            return new ValidationResult(text, true, null);
        }

        protected static ValidationResult invalid(String text, CharSequence error) {
            return new ValidationResult(text, false, error);
        }
    }

    /**
     * Gets non-empty text from the handler. It must not return null, or handleMessage throws.
     */
    protected abstract ValidationResult validate(String text);

    /**
     * Being static, it holds no hidden reference to the validator; the weak reference is its only
     * link.
     */
    private static final class ValidationHandler extends Handler {

        private Reference<TextValidator> ref;

        ValidationHandler(TextValidator validator) {
            ref = new WeakReference<TextValidator>(validator);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Only the code posted by onTextChanged triggers validation.
            if (msg.what == 112) {
                TextValidator validator = ref.get();
                // If the validator was already collected, the message is dropped.
                if (validator != null) {
                    String s = (String) msg.obj;
                    ValidationResult result = validator.validate(s);
                    if (result == null)
                        throw new NullPointerException("Got null validation result");
                    validator.applyResult(result);
                }
            }
        }
    }

    /**
     * An interface for listening to validation results
     */
    public interface ValidationListener {
        /**
         * state is 1 for valid, -1 for invalid or 0 for idle; those constants are private, so
         * listeners elsewhere compare raw values.
         */
        void onStateChanged(byte state, CharSequence error);
    }

    /**
     * Holds the view weakly, so the listener does not keep it alive.
     */
    public static ValidationListener createErrorListener(TextView textView) {
        final Reference<TextView> ref = new WeakReference<TextView>(textView);
        return new ValidationListener() {
            @Override
            public void onStateChanged(byte state, CharSequence error) {
                TextView tv = ref.get();
                // Once the view is collected, every later state change does nothing.
                if (tv != null) {
                    if (state == STATE_INVALID) {
                        ViewUtils.clearBackground(tv);
                        // Below HONEYCOMB an error is wrapped in a black foreground span; a null
                        // one (getEmptyError's default) is set as it is.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && error != null) {
                            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
                            SpannableStringBuilder ssb = new SpannableStringBuilder(error);
                            // The span covers the whole error text.
                            ssb.setSpan(fcs, 0, error.length(), 0);
                            tv.setError(ssb);
                        } else {
                            tv.setError(error);
                        }
                    } else {
                        // Both valid and idle clear any shown error.
                        tv.setError(null, null);
                        ViewUtils.clearBackground(tv);
                    }
                }
            }
        };
    }
}
