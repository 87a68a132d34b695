/*
 * Seeds klips and compares lists. post builds a Klip for the signed-in user and blocks in
 * Requests.await until createKlip answers, returning the klip the server sends back, which has its
 * id. The ids methods turn klips, or an adapter's rows, into ids in the same order, for order
 * checks.
 */
package com.ellenor.allklips.testing;

import android.widget.ListAdapter;

import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts klips through the app's own KlipApi against the stand-in server (signed in first), and
 * reads the ids of lists of klips.
 */
public final class Klips {

    private Klips() {
    }

    /** A klip of the signed-in user about Starlight (t-starlight), in K-Pop, with the given media. */
    public static Klip post(String text, Media... media) {
        Klip klip = new Klip();
        klip.provider = "atk";
        // Taken from AuthManager, so a user has to be signed in before posting.
        klip.authorId = AuthManager.getInstance().getUserId();
        klip.text = text;
        klip.topicIds = new String[] {"t-starlight"};
        klip.categories = new String[] {"kpop"};
        // With no media given, this is an empty array, not null.
        klip.mediaInfos = media;
        return Requests.await(callback -> ApiClient.getService(KlipApi.class).createKlip(klip, callback));
    }

    /** The ids of the klips, in their order. */
    public static List<String> ids(List<Klip> klips) {
        List<String> ids = new ArrayList<>();
        for (Klip klip : klips) {
            ids.add(klip.id);
        }
        return ids;
    }

    /** The ids of the klips a list shows, in their order. */
    public static List<String> ids(ListAdapter adapter) {
        List<Klip> klips = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row has to be a Klip; any other row makes this cast throw ClassCastException.
            klips.add((Klip) adapter.getItem(i));
        }
        return ids(klips);
    }
}
