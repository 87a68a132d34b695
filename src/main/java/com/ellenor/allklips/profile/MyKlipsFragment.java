/*
 * Shows the signed-in user's own klips through listMineKlips, with the same grid, scroll and
 * result handling as the loved list. Paging uses a cursor: no cursor on the first request, then
 * the created value of the last loaded klip. Nothing is requested while the user is logged out.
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

public class MyKlipsFragment extends AbsUserKlipsFragment {

    public static MyKlipsFragment newInstance() {
        return new MyKlipsFragment();
    }

    @Override
    protected final PagedLoader<Klip> createLoader(MutableListAdapter<Klip> adapter
    ) {
        return new MyKlipsLoader(KlipListFragment.columns, adapter);
    }

    private static final class MyKlipsLoader extends PagedLoader<Klip> {
        String[] filters;
        private int pageSize;


        MyKlipsLoader(String[] filters, MutableListAdapter<Klip> adapter) {
            super(adapter);
            this.filters = filters;

            pageSize = DimensionUtil.getPageSize();
        }

        @Override
        protected final void loadInitial(ListCallback<List<Klip>> callback) {
            KlipApi klipApi = ApiClient.getService(KlipApi.class);
            if (AuthManager.getInstance().isLoggedIn()) {
                // There is no cursor on the first page, and when the user is logged out nothing is
                // requested and the callback never fires.
                klipApi.listMineKlips(filters, pageSize, null, callback);
            }
        }

        @Override
        protected final void loadMore(ListCallback<List<Klip>> callback
        ) {
            // The created value of the last loaded klip is the cursor for the next page, so at
            // least one klip must already be in the adapter.
            Klip oldestItem = adapter.getItem(adapter.getCount() - 1);
            KlipApi klipApi = ApiClient.getService(KlipApi.class);
            if (AuthManager.getInstance().isLoggedIn()) {
                klipApi.listMineKlips(filters, pageSize,
                    oldestItem.created, callback);
            }
        }
    }
}
