/*
 * Grid of klips for a topic id given in the arguments, with getCategory returning user and a
 * BoardKlipAdapter as data source. From onCreate to onDestroy it listens on an Otto bus for
 * KlipKind events. Each event that carries a klip goes through the subscriber to
 * KlipPostedNotifier, which may show a posted toast and refresh the list.
 */
package com.ellenor.allklips.topic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.Tag;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.holder.KlipKind;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.AttachedFragmentPredicate;
import com.ellenor.allklips.klip.BoardKlipAdapter;
import com.squareup.otto.Subscribe;

public class TopicUserKlipsFragment extends TopicKlipsFragment<GridView> implements Tag {
    /**
     * Holds this fragment for bus events; it is registered in onCreate and unregistered in
     * onDestroy, so the two calls must stay paired.
     */
    private UserKlipsBusSubscriber busSubscriber;

    public static TopicUserKlipsFragment newInstance(String topicId) {
        Bundle args = new Bundle();
        args.putString("topicId", topicId);
        TopicUserKlipsFragment fragment = new TopicUserKlipsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busSubscriber = new UserKlipsBusSubscriber(this);
        busSubscriber.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The column count comes from a resource integer and is set on the grid once the parent
        // has built the view.
        int columnSize = getResources().getInteger(R.integer.board_klip_list_column_count);
        GridView grid = findListView(view);
        grid.setNumColumns(columnSize);
        return view;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frg_klip_grid, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops event delivery once the fragment is destroyed.
        busSubscriber.unregister();
    }

    @Override
    protected final int getListViewId() {
        return R.id.grid;
    }

    @Override
    protected final MutableListAdapter<Klip> createAdapter(Context context) {
        return new BoardKlipAdapter(context);
    }

    @Override
    protected final String getCategory() {
        return "user";
    }

    private static final class UserKlipsBusSubscriber extends AttachedFragmentPredicate<TopicUserKlipsFragment> {
        UserKlipsBusSubscriber(TopicUserKlipsFragment fragment) {
            super(fragment);
        }

        /**
         * Otto finds handlers by this annotation on public methods and routes events by the
         * KlipKind parameter type.
         */
        @Subscribe
        public final void onKlipEvent(KlipKind event) {
            // Events without a klip are dropped here, since the notifier and the view button read
            // the klip's author and id.
            if (event.klip != null) {
                ifPresent(new KlipPostedNotifier(event));
            }
        }
    }
}
