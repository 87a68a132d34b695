/*
 * Follows feedback from the main screen's drawer entry to the request the stub server records. The
 * first test clicks the drawer button and builds FeedbackActivity from the intent that click
 * started. It then picks the third category, types a text and sends, and checks the reminder
 * toast, that the screen closes, and that the server got type suggestion with the text. The second
 * test shows that the send button stays disabled for blank text, and that sending without a
 * category only opens a dialog asking for one and sends nothing.
 */
package com.ellenor.allklips.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellenor.allklips.MainActivity;
import com.ellenor.allklips.R;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Toasts;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Feedback from the drawer's button: a category and a text go to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void drawerButtonOpensFeedbackWhichSendsCategoryAndText() {
        // setup() runs create, start and resume, so the drawer's views exist before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_menu_feedback).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the started intent, as the system would launch it.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((Spinner) activity.findViewById(R.id.spn_category)).setSelection(2);
        ((EditText) activity.findViewById(R.id.edt_content)).setText("More drama klips, please");
        activity.findViewById(R.id.btn_send).performClick();

        // The toast and the finishing are checked at once, while the server record is waited for,
        // up to 10 s.
        assertTrue(Toasts.shown(R.string.feedback_reminder));
        assertTrue(activity.isFinishing());
        StubServer.await(() -> feedback().size() == 1, 10000);
        // Each record wraps the request, so the JSON that was sent sits under body.
        JsonObject sent = feedback().get(0).getAsJsonObject().getAsJsonObject("body");
        // Spinner position 2 must map to the type suggestion.
        assertEquals("suggestion", sent.get("type").getAsString());
        assertEquals("More drama klips, please", sent.get("text").getAsString());
    }

    @Test
    public void blankTextCannotBeSentAndNoCategoryIsAskedFor() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.edt_content);
        Button send = activity.findViewById(R.id.btn_send);

        // Text made only of spaces counts as blank, so send stays disabled.
        text.setText("   ");
        assertFalse(send.isEnabled());
        text.setText("The app is great");
        assertTrue(send.isEnabled());

        // The category is still the "choose a category" row.
        send.performClick();
        // The newest dialog's message must be the ask-for-category text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.feedback_select_ctg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        // Lets any work the click posted run before checking that nothing was recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, feedback().size());
    }

    private static JsonArray feedback() {
        // Parses the stub's records JSON and takes its feedback array.
        return new JsonParser().parse(StubServer.control("records")).getAsJsonObject().getAsJsonArray("feedback");
    }
}
