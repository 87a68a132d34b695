/*
 * Drives ItemListFragment through a ListView subclass whose PagedLoader only stores the page
 * callbacks. Each test plays the server by answering a callback with onSuccess or onFailure and
 * then idling the main looper. showFragment adds the fragment to a bare activity with commitNow
 * and idles, so the view exists and the first page has already been requested when each test
 * starts.
 */
package com.ellenor.allklips.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.widget.ArrayAdapterBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Paging of ItemListFragment: first page on view creation, next page near the end of the list,
 * reload, and the error panel with its retry button.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemListFragmentTest {

    /**
     * Keeps the requests the fragment makes, so the test answers them like the server would.
     */
    static final class PageRequests extends PagedLoader<String> {
        /**
         * Callbacks of first-page requests in the order they were made; a reload or retry adds
         * another, and the tests answer them by index.
         */
        final List<ListCallback<List<String>>> firstPages = new ArrayList<>();
        /**
         * Callbacks of next-page requests, which appear only once the list is scrolled near its
         * end.
         */
        final List<ListCallback<List<String>>> nextPages = new ArrayList<>();

        PageRequests(MutableListAdapter<String> adapter) {
            super(adapter);
        }

        @Override
        protected void loadInitial(ListCallback<List<String>> callback) {
            // Keeps the callback without answering it, so the fragment stays loading until a test
            // calls it.
            firstPages.add(callback);
        }

        @Override
        protected void loadMore(ListCallback<List<String>> callback) {
            nextPages.add(callback);
        }
    }

    /**
     * Minimal concrete fragment: an empty ArrayAdapterBase subclass, the recording loader, and the
     * list with id lst_items. It is public static with a default constructor, as fragments need to
     * be re-created.
     */
    public static final class TextListFragment extends ItemListFragment<String, ListView> {
        /**
         * Set by createLoader, so it is null until the fragment has made its loader; showFragment
         * makes sure that has happened.
         */
        PageRequests requests;

        @Override
        protected MutableListAdapter<String> createAdapter(Context context) {
            return new ArrayAdapterBase<String>(context) {
            };
        }

        @Override
        protected PagedLoader<String> createLoader(MutableListAdapter<String> adapter) {
            requests = new PageRequests(adapter);
            return requests;
        }

        @Override
        protected ListView findListView(View view) {
            return (ListView) view.findViewById(R.id.lst_items);
        }
    }

    private TextListFragment fragment;

    @Before
    public void showFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new TextListFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Runs posted work so the fragment's first-page request has been made.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds size items named prefix plus index; for example, page("b", 5) gives b0 to b4.
     */
    private static List<String> page(String prefix, int size) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(prefix + i);
        }
        return items;
    }

    /**
     * Uses the fragment's own lookup so the tests see the same ListView it fills.
     */
    private ListView list() {
        return fragment.findListView(fragment.getView());
    }

    private int visibility(int id) {
        return fragment.getView().findViewById(id).getVisibility();
    }

    @Test
    public void firstPageLoadsWhenTheViewIsCreated() {
        assertEquals(1, fragment.requests.firstPages.size());
        // Before any answer arrives, the empty-progress panel shows.
        assertEquals(View.VISIBLE, visibility(R.id.pnl_empty_progress));

        fragment.requests.firstPages.get(0).onSuccess(Arrays.asList("a", "b"));
        idle();

        assertEquals(2, list().getAdapter().getCount());
        assertEquals(View.GONE, visibility(R.id.pnl_empty_progress));
    }

    @Test
    public void scrollingNearTheEndAppendsTheNextPage() {
        fragment.requests.firstPages.get(0).onSuccess(page("a", 20));
        idle();
        // A full first page on its own must not fetch more.
        assertEquals(0, fragment.requests.nextPages.size());

        // Selecting the last row, index 19, must count as near the end.
        list().setSelection(19);
        idle();
        assertEquals(1, fragment.requests.nextPages.size());

        fragment.requests.nextPages.get(0).onSuccess(page("b", 5));
        idle();
        // 20 + 5 = 25, and b4 at index 24 shows the new page was appended after the first.
        assertEquals(25, list().getAdapter().getCount());
        assertEquals("b4", list().getAdapter().getItem(24));
    }

    @Test
    public void reloadReplacesTheContents() {
        fragment.requests.firstPages.get(0).onSuccess(page("a", 20));
        idle();

        // reload asks for a fresh first page at once, with no idling, hence the second callback.
        fragment.reload();
        assertEquals(2, fragment.requests.firstPages.size());
        fragment.requests.firstPages.get(1).onSuccess(Arrays.asList("x"));
        idle();

        // The 20 old items are gone: the single answered item replaces them rather than being
        // appended.
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("x", list().getAdapter().getItem(0));
    }

    @Test
    public void anErrorShowsTheRetryViewAndRetryLoadsAgain() {
        // A failed first page with no items must show the error panel.
        fragment.requests.firstPages.get(0).onFailure(new IOException("server down"));
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.pnl_empty_error));

        // performClick returns true only when a click listener ran, so this also checks that the
        // retry button is wired up.
        assertTrue(fragment.getView().findViewById(R.id.btn_empty_error_retry).performClick());
        assertEquals(2, fragment.requests.firstPages.size());
        fragment.requests.firstPages.get(1).onSuccess(Arrays.asList("a"));
        idle();

        // The later success hides the error panel again.
        assertEquals(View.GONE, visibility(R.id.pnl_empty_error));
        assertEquals(1, list().getAdapter().getCount());
    }
}
