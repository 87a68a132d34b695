/*
 * Checks that content sent to SendActivity by another app opens a compose screen already filled
 * with the shared text, video or picture. share builds the send intent. compose runs SendActivity
 * as a gate, builds the NewKlipActivity that the gate starts for a result, and answers the gate so
 * that it finishes. content reads the compose text back. setUp starts StubServer and signs up and
 * verifies Dave; the sign-in case signs him out part-way through so that the gate sends him to the
 * welcome screen.
 */
package com.ellenor.allklips.klip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Toasts;
import com.ellenor.allklips.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Sharing into the app: what another app sends opens the compose screen filled with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {
    private static final String DAVE = "dave@example.com";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StubServer.start();
        Accounts.signUp("Dave", DAVE);
        Accounts.verify(DAVE);
    }

    @Test
    public void sharedTextVideoLinkAndPictureOpenComposeScreen() throws IOException {
        NewKlipActivity text = compose(share("text/plain", "Best stage of the year", null));
        assertEquals("Best stage of the year", content(text));
        // Plain text brings no media, so the media panel stays hidden.
        assertEquals(View.GONE, text.findViewById(R.id.pnl_media).getVisibility());

        // A YouTube link: the video's information is fetched first.
        NewKlipActivity video = compose(share("text/plain", "Watch https://youtu.be/abcdefghijk", null));
        assertEquals("Watch https://youtu.be/abcdefghijk", content(video));
        // The play button appears only after the video's information comes back from the server.
        StubServer.await(() -> video.findViewById(R.id.btn_play_video).getVisibility() == View.VISIBLE, 10000);

        File file = File.createTempFile("shared", ".png", context.getCacheDir());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        // A shared picture arrives only as the EXTRA_STREAM URI, with no text.
        NewKlipActivity picture = compose(share("image/png", null, Uri.fromFile(file)));
        StubServer.await(() -> picture.findViewById(R.id.pnl_media).getVisibility() == View.VISIBLE, 10000);

        // A signed-out user signs in on the welcome screen first, then comes back to the share.
        Accounts.signOut();
        SendActivity gate = Robolectric.buildActivity(SendActivity.class,
                share("text/plain", "After signing in", null)).setup().get();
        ShadowActivity.IntentForResult welcome = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(WelcomeActivity.class.getName(), welcome.intent.getComponent().getClassName());
        Accounts.signIn(DAVE);
        // After sign-in, the welcome screen's OK makes the gate go on to a compose screen holding
        // the same share.
        shadowOf(gate).receiveResult(welcome.intent, Activity.RESULT_OK, null);
        NewKlipActivity after = Robolectric.buildActivity(NewKlipActivity.class,
                shadowOf(gate).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("After signing in", content(after));
    }

    @Test
    public void refusedVideoLinkOpensComposeScreenWithTextOnly() {
        NewKlipActivity activity = compose(share("text/plain", "https://youtu.be/abc.def!ghi", null));
        // The refused link still becomes the klip's text and is reported with a toast, and no
        // media is attached.
        assertTrue(Toasts.shown(R.string.err_invalid_yt_url));
        assertEquals("https://youtu.be/abc.def!ghi", content(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.pnl_media).getVisibility());
    }

    private static Intent share(String type, String text, Uri stream) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type);
        // Absent values are left out of the intent rather than added as null extras.
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (stream != null) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
        }
        return intent;
    }

    /**
     * Lets the gate handle the share; opens the compose screen it starts, and checks that the gate
     * finishes when that screen returns.
     */
    private static NewKlipActivity compose(Intent share) {
        SendActivity gate = Robolectric.buildActivity(SendActivity.class, share).setup().get();
        // The gate may wait on the server before starting the next screen, so the test polls for
        // the started activity instead of taking it at once.
        StubServer.await(() -> shadowOf(gate).peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult next = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(NewKlipActivity.class.getName(), next.intent.getComponent().getClassName());
        NewKlipActivity compose = Robolectric.buildActivity(NewKlipActivity.class, next.intent).setup().get();
        // Even a CANCELED answer makes the gate finish.
        shadowOf(gate).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        assertTrue(gate.isFinishing());
        return compose;
    }

    private static String content(NewKlipActivity activity) {
        return ((TextView) activity.findViewById(R.id.edt_content)).getText().toString();
    }
}
