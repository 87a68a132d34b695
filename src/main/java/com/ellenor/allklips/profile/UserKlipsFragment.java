/*
 * Shows the klips of one user as a paged list in a tab of UserProfileFragment. newInstance stores
 * the user id in the arguments, and createLoader reads it back to build a UserKlipsLoader. The
 * loader fetches the first page, then pages further using the created time of the last loaded klip
 * as the 'before' bound. Requests are made only while someone is logged in.
 */
package com.ellenor.allklips.profile;

import android.os.Bundle;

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

public class UserKlipsFragment extends AbsUserKlipsFragment {

    public static UserKlipsFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);

        UserKlipsFragment f = new UserKlipsFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * pageSize is read once per loader, so the first page and every later page
     * ask for the same number of klips.
     */
    private static final class UserKlipsLoader extends PagedLoader<Klip> {
        private String userId;
        private String[] filters;
        private int pageSize;

        UserKlipsLoader(String userId, String[] filters, MutableListAdapter<Klip> adapter) {
            super(adapter);
            this.userId = userId;
            this.filters = filters;
            this.pageSize = DimensionUtil.getPageSize();
        }

        @Override
        protected final void loadInitial(ListCallback<List<Klip>> callback) {
            KlipApi api = ApiClient.getService(KlipApi.class);

            // When nobody is logged in no request is sent, and this callback is not passed on.
            if (AuthManager.getInstance().isLoggedIn()) {
                api.listKlipsByUser(userId, filters, pageSize, callback);
            }
        }

        @Override
        protected final void loadMore(ListCallback<List<Klip>> callback) {
            // The last item in the adapter supplies the created time used as the 'before' bound.
            // The adapter must not be empty here, or getItem is asked for index -1.
            Klip lastKlip = adapter.getItem(adapter.getCount() - 1);
            KlipApi api = ApiClient.getService(KlipApi.class);

            if (AuthManager.getInstance().isLoggedIn()) {
                api.listKlipsByUserBefore(userId, filters, pageSize, lastKlip.created, callback);
            }
        }
    }

    @Override
    protected final PagedLoader<Klip> createLoader(MutableListAdapter<Klip> adapter) {
        Bundle args = getArguments();
        // Without arguments the user id is null and is handed to the loader as is.
        String userId = (args == null) ? null : args.getString("userId");

        return new UserKlipsLoader(userId, KlipListFragment.columns, adapter);
    }
}
