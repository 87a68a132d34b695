/*
 * Helpers that find views by type or by shown text, and tap a preference row. The two public
 * finders share one depth-first search that tests the root itself before its children and returns
 * the first match, or null. clickPreference waits through StubServer.await until the fragment's
 * list has an adapter, taps the row whose Preference has the key, then idles the main looper once
 * so the tap's effects have run.
 */
package com.ellenor.allklips.testing;

import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import java.util.function.Predicate;

/**
 * Finds views the way a user sees them, by type or by the text they show, and taps rows.
 */
public final class Views {

    private Views() {
    }

    /** The first view of the given type in the tree under view, depth first. */
    public static <V extends View> V find(View view, Class<V> type) {
        // With no match the search gives null, and type.cast(null) returns null rather than
        // throwing.
        return type.cast(find(view, type::isInstance));
    }

    /** The text view under view that shows exactly text. */
    public static TextView findText(View view, String text) {
        // The text must match exactly and whole; a TextView whose text only contains it does not
        // match.
        return (TextView) find(view, v -> v instanceof TextView
                && text.equals(((TextView) v).getText().toString()));
    }

    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the preference with the given key. */
    public static void clickPreference(PreferenceFragment fragment, String key) {
        // The adapter appears only after the fragment has built its preference list, so the rows
        // are not read before then.
        StubServer.await(() -> fragment.getListView().getAdapter() != null, 30000);
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // performItemClick goes through the list's click listener, so the preference
                // reacts as it would to a tap.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                // Condition true with timeout 0: one idle of the main looper, which runs what the
                // click posted.
                StubServer.await(() -> true, 0);
                return;
            }
        }
        // This is thrown when no row's Preference has the key.
        throw new AssertionError("no row " + key);
    }
}
