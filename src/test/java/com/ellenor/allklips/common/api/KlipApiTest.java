/*
 * Drives KlipApi against the stub server as a newly signed-up user. It covers paging through the
 * user's own klips by creation time, loving and unloving a klip while checking that it heads the
 * most_beloved topic, and creating a klip with an uploaded PNG that downloads back byte for byte.
 * Requests.await turns each callback-style call into a blocking result, and every klip request
 * asks for the names in KLIP_FIELDS.
 */
package com.ellenor.allklips.common.api;

import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.data.ImageSize;
import com.ellenor.allklips.common.data.MutableImageData;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Klips;
import com.ellenor.allklips.testing.Requests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KlipApiTest {
    /**
     * Field names sent with every klip request; the tests read id, created, loveCount, isLovedByMe
     * and mediaInfos from the answers.
     */
    private static final String[] KLIP_FIELDS = {"_id", "author", "text", "media", "created", "n_loves", "loved"};
    /** A 2x3 PNG. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEUlEQVR4nGP4z8AARGACTgMAPtYF+1iCz0YAAAAASUVORK5CYII=");

    /**
     * Built in setUp only after the user has signed up.
     */
    private KlipApi klips;

    @Before
    public void setUp() {
        StubServer.start();
        Accounts.signUp("Dee", "dee@example.com", "secret1");
        klips = ApiClient.getService(KlipApi.class);
    }

    @Test
    public void pagesFollowTheLastCreatedTime() {
        // Posted in order, so newest first means three, two, one.
        String[] posted = {Klips.post("one").id, Klips.post("two").id, Klips.post("three").id};

        // A limit of 2 with no cursor gives the two newest, the third and second posts.
        List<Klip> page = Requests.await(callback -> klips.listMineKlips(KLIP_FIELDS, 2, null, callback));
        assertEquals(Arrays.asList(posted[2], posted[1]), Klips.ids(page));

        // The cursor is the created time of the last klip on the previous page; with three posts,
        // only the first remains.
        List<Klip> next = Requests.await(callback -> klips.listMineKlips(KLIP_FIELDS, 2, page.get(1).created, callback));
        assertEquals(Collections.singletonList(posted[0]), Klips.ids(next));
    }

    @Test
    public void loveCountsAndRanks() {
        String id = Klips.post("love me").id;

        assertTrue(Requests.<Boolean>await(callback -> klips.loveKlip(id, callback)));
        Klip loved = load(id);
        assertEquals(1, loved.loveCount);
        assertTrue(loved.isLovedByMe);
        // The most_beloved topic is asked for its head entry, and the klip just loved must be it.
        List<Klip> ranking = Requests.await(callback -> ApiClient.getService(TopicApi.class)
                .listTopicKlips("most_beloved", KLIP_FIELDS, 0, 1, callback));
        assertEquals(id, ranking.get(0).id);

        assertTrue(Requests.<Boolean>await(callback -> klips.unloveKlip(id, callback)));
        // Unloving must undo both the count and the flag.
        assertEquals(0, load(id).loveCount);
        assertFalse(load(id).isLovedByMe);
    }

    @Test
    public void uploadedPictureIsPostedWithTheKlip() throws IOException {
        // Writes the PNG into the app cache so MutableImageData has a real file to upload.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PICTURE);
        }
        MutableImageData image = new MutableImageData();
        image.setFile(file);
        Klip klip = new Klip();
        klip.text = "a picture";

        // The ImageSize gives width 2, height 3 and the MIME type, matching the bytes written.
        Klip posted = Requests.await(callback -> KlipApi.createKlipWithImage(klips, klip, image, callback,
                new ImageSize(2, 3, "image/png")));
        Media media = posted.mediaInfos[0];
        assertEquals("photo", media.type);
        // The height 3 checked here is the one given to createKlipWithImage.
        assertEquals(3, media.pictures[0].height);
        // The file served at media.url must equal the uploaded bytes exactly.
        assertArrayEquals(PICTURE, download(media.url));
    }

    private Klip load(String id) {
        return Requests.await(callback -> klips.getKlip(KLIP_FIELDS, id, callback));
    }

    /**
     * Reads the whole stream in 4 KB chunks and stops when read returns -1 at the end.
     */
    private static byte[] download(String url) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }
}
