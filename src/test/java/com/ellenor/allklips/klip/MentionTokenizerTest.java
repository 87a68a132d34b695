/*
 * A Robolectric test of "@" mentions in a klip comment, run against the stub server. Setup runs in
 * order: Alice posts a klip, Carol adds the one existing comment, and Frank, signed up last,
 * writes the new comment. The type helper appends text to the MentionTextView and picks the single
 * suggestion. The test then reads the stored comment back from the API and checks each mention's
 * offset, length and user id.
 */
package com.ellenor.allklips.klip;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.CompletionInfo;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.model.klip.Comment;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Mention;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Klips;
import com.ellenor.allklips.testing.Requests;
import com.ellenor.allklips.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Mentions typed with "@": Frank mentions the klip's author and a commenter in one comment.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionTokenizerTest {

    @Test
    public void mentionsAtTheStartAndAfterAnotherMentionEachNameTheirUser() {
        StubServer.start();
        User alice = Accounts.signUp("Alice", "alice@example.com");
        Accounts.verify("alice@example.com");
        String klipId = Klips.post("Starlight tonight").id;
        User carol = Accounts.signUp("Carol", "carol@example.com");
        Accounts.verify("carol@example.com");
        Requests.<Comment>await(cb -> ApiClient.getService(KlipApi.class).addComment(klipId, "Going!", null, cb));
        Accounts.signUp("Frank", "frank@example.com");
        Accounts.verify("frank@example.com");

        KlipDetailActivity activity = Robolectric.buildActivity(KlipDetailActivity.class,
                KlipDetailActivity.createIntentWithId(RuntimeEnvironment.getApplication(), klipId))
                .setup().windowFocusChanged(true).get();
        // Carol's comment must be in the adapter before typing starts, so the later count of 2
        // proves Frank's comment was added.
        StubServer.await(() -> activity.commentAdapter != null && activity.commentAdapter.getCount() == 1, 10000);
        activity.findViewById(R.id.btn_add_comment).performClick();
        MentionTextView input = activity.findViewById(R.id.edt_comment);

        // "@Al" at the very start of the text, then "@Ca" after the first mention.
        type(input, "@Al");
        // Completion replaces the "@Al" token with the full name plus a trailing space, ready for
        // the next word.
        assertEquals("@Alice ", input.getText().toString());
        type(input, "and @Ca");
        assertEquals("@Alice and @Carol ", input.getText().toString());
        activity.findViewById(R.id.btn_comment).performClick();

        StubServer.await(() -> activity.commentAdapter.getCount() == 2, 10000);
        // Only the id and comments fields are requested, which is enough to read the mentions.
        String[] fields = {"_id", "comments"};
        Klip stored = Requests.await(cb -> ApiClient.getService(KlipApi.class).getKlip(fields, klipId, cb));
        // Index 1 is Frank's comment, the one after Carol's.
        Mention[] mentions = stored.comments[1].mentions;
        assertEquals(2, mentions.length);
        assertEquals(0, mentions[0].offset);
        assertEquals(alice.id, mentions[0].userId);
        // "@Alice " takes 7 characters and "and " takes 4, so "@Carol" starts at 11. Its length of
        // 6 counts the "@" and leaves out the trailing space.
        assertEquals(11, mentions[1].offset);
        assertEquals(6, mentions[1].length);
        assertEquals(carol.id, mentions[1].userId);
    }

    /**
     * Types at the end of the input and picks the only name suggested. The field shows its
     * suggestions itself only in a window the system reports visible, so the list is opened here
     * once the suggestions are filtered.
     */
    private static void type(MentionTextView input, String typed) {
        // The caret is moved to the end before appending, so it stays after the new text, where
        // the token to complete sits.
        input.setSelection(input.length());
        input.getText().append(typed);
        // A count of 1 means the filter has matched exactly one user for the typed prefix.
        StubServer.await(() -> input.getAdapter().getCount() == 1, 10000);
        input.showDropDown();
        // AutoCompleteTextView commits a completion only while its popup is showing, hence
        // showDropDown first. Position 0 picks the single suggestion.
        input.onCommitCompletion(new CompletionInfo(0, 0, null));
    }
}
