/*
 * Shows the klips the signed-in user has loved, and takes its grid, scroll and result handling
 * from AbsUserKlipsFragment. Its loader pages by cursor: the first request sends no cursor, and
 * each later one sends the created value of the last klip in the adapter. When the user is not
 * logged in, no request is made and the callback is not called.
 */
package com.ellenor.allklips.profile;

import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.klip.KlipListFragment;

import java.util.List;

public class LovedKlipsFragment extends AbsUserKlipsFragment {

    public static LovedKlipsFragment newInstance() {
        return new LovedKlipsFragment();
    }

    @Override
    protected final PagedLoader<Klip> createLoader(MutableListAdapter<Klip> adapter
    ) {
        // The shared KlipListFragment.columns array is passed as the filters on every request.
        return new LovedKlipsLoader(KlipListFragment.columns, adapter);
    }

    private static final class LovedKlipsLoader extends PagedLoader<Klip> {
        String[] filters;
        private int pageSize;


        LovedKlipsLoader(String[] filters, MutableListAdapter<Klip> adapter) {
            super(adapter);
            this.filters = filters;

            pageSize = DimensionUtil.getPageSize();
        }

        @Override
        protected final void loadInitial(ListCallback<List<Klip>> callback) {
            KlipApi klipApi = ApiClient.getService(KlipApi.class);
            if (AuthManager.getInstance().isLoggedIn()) {
                klipApi
                    .listLovedKlips(filters, pageSize, null, callback);
            }
        }

        @Override
        protected final void loadMore(ListCallback<List<Klip>> callback
        ) {
            // The last adapter item is the oldest loaded so far, so its created value marks where
            // the next page starts. At least one klip must already be loaded.
            Klip oldestItem = adapter.getItem(adapter.getCount() - 1);
            KlipApi klipApi = ApiClient.getService(KlipApi.class);
            if (AuthManager.getInstance().isLoggedIn()) {
                klipApi.listLovedKlips(filters, pageSize,
                    oldestItem.created, callback);
            }
        }
    }
}
