/*
 * Tests PagedLoader's next-page handling directly. The adapter is preloaded with a and b, and the
 * loader answers at once from the page field, or with the shared failure when page is null.
 * loading is set by hand before each loadNextPage call. An empty page must leave the list
 * unchanged and set empty. A failure must keep the list, clear loading and pass the same exception
 * to onError.
 */
package com.ellenor.allklips.common.data;

import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PagedLoaderTest {
    private Adapter adapter;
    private PagedLoader<String> loader;
    /** What the next request answers: a page, or else a failure. */
    private List<String> page;
    /**
     * A single instance, so assertSame can show the listener got exactly this exception.
     */
    private final IllegalStateException failure = new IllegalStateException();
    /**
     * Set by the listener's onError, and null unless an error is reported.
     */
    private Exception error;

    @Before
    public void setUp() {
        adapter = new Adapter();
        // Two existing items that must survive both an empty page and a failure.
        adapter.addAll(Arrays.asList("a", "b"));
        loader = new PagedLoader<String>(adapter) {
            @Override
            protected void loadInitial(ListCallback<List<String>> callback) {
                answer(callback);
            }

            @Override
            protected void loadMore(ListCallback<List<String>> callback) {
                answer(callback);
            }
        };
        // Only onError records anything; start and finish are ignored.
        loader.listener = new PagedLoader.LoadListener() {
            @Override public void onStart() {}
            @Override public void onError(Exception exception) { error = exception; }
            @Override public void onFinish() {}
        };
    }

    /**
     * Answers synchronously, so loadNextPage has finished its handling before it returns.
     */
    private void answer(ListCallback<List<String>> callback) {
        if (page != null) {
            callback.onSuccess(page);
        } else {
            callback.onFailure(failure);
        }
    }

    @Test
    public void emptyPageMarksTheEnd() {
        loader.loading = true;
        // An empty list rather than null, since null makes answer report a failure.
        page = Collections.emptyList();
        loader.loadNextPage();

        assertEquals(Arrays.asList("a", "b"), items());
        assertTrue(loader.empty);
    }

    @Test
    public void failureKeepsTheListAndReportsTheError() {
        loader.loading = true;
        loader.loadNextPage();

        assertEquals(Arrays.asList("a", "b"), items());
        assertFalse(loader.loading);
        assertSame(failure, error);
    }

    private List<String> items() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /**
     * The empty body compiles only because ArrayAdapter's methods or the interface's defaults
     * cover MutableListAdapter. Resource 0 is fine because the tests never build views, only read
     * items.
     */
    private static final class Adapter extends ArrayAdapter<String> implements MutableListAdapter<String> {
        Adapter() {
            super(RuntimeEnvironment.getApplication(), 0);
        }
    }
}
