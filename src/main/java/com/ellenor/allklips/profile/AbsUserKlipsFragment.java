/*
 * Base for the user's klip grids on a staggered layout, shown under a HeaderScrollView. It reports
 * whether the grid can scroll up by checking against the klip item margin. When request 300
 * returns, it syncs the tapped selectedKlip with the copy sent back in the "klip" extra. Result
 * code 2 removes the klip. In the loved list, a changed loved flag removes it and lowers the count
 * of the profile tab at index 1. Otherwise the counters, language and translations are copied
 * over.
 */
package com.ellenor.allklips.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import com.etsy.android.grid.StaggeredGridView;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.widget.HeaderScrollView;
import com.ellenor.allklips.klip.KlipAdapter;
import com.ellenor.allklips.klip.KlipListFragment;

public abstract class AbsUserKlipsFragment extends
    KlipListFragment<StaggeredGridView> implements HeaderScrollView.ScrollableChild {
    private int listItemMargin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listItemMargin = getResources()
            .getDimensionPixelSize(R.dimen.klip_list_item_margin);
    }

    @Override
    public final boolean canScrollUp() {
        // This follows the same rule as the topic grids: false when detached, when there is no
        // child, or when position 0 rests with its top equal to the margin.
        boolean scrollable = true;
        if (isAdded() && getView() != null) {
            AbsListView gridView = findListView(getView());
            if (gridView.getFirstVisiblePosition() == 0) {
                View view = gridView.getChildAt(0);
                if (view != null) {
                    if (view.getTop() == listItemMargin) {
                        scrollable = false;
                    }
                } else {
                    scrollable = false;
                }
            }
        } else {
            scrollable = false;
        }
        return scrollable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 300) {
            if (selectedKlip != null) {
                Klip updatedKlip = data.getParcelableExtra( "klip");
                KlipAdapter adapter = (KlipAdapter) this.adapter;
                // It acts only when the returned klip has the same id as the tapped one, so a
                // result for another klip leaves the list as it is.
                if (updatedKlip != null
                    && selectedKlip.id.equals(updatedKlip.id)) {
                    if (resultCode == 2) {
                        adapter.removeKlip(selectedKlip);
                    } else {
                        // The loved klips list drops a klip that is no longer loved
                        if (this instanceof LovedKlipsFragment
                            && selectedKlip.isLovedByMe != updatedKlip.isLovedByMe) {
                            // The tabs are children of the ProfileFragment that shows them.
                            Fragment parent = getParentFragment();
                            if (parent instanceof ProfileFragment && parent.isAdded()) {
                                ProfileFragment profileFragment = (ProfileFragment) parent;
                                ProfileFragment.ProfileTab profileTab =
                                    profileFragment.pagerAdapter.getEntry(1);
                                // It reads the current count and puts in a supplier that returns
                                // one less, so 5 becomes 4. The value goes into a local first so
                                // the lambda captures a fixed number, not the supplier it
                                // replaces.
                                int count = profileTab.countSupplier.get() - 1;
                                profileTab.countSupplier = () -> count;
                                // This tells the pager adapter that its entries changed, so the
                                // new tab count can be picked up.
                                profileFragment.pagerAdapter.notifyDataSetChanged();
                            }

                            adapter.removeKlip(selectedKlip);
                        } else {
                            // update klip values have been updated, such love, comment, view value, etc.
                            selectedKlip.isLovedByMe = updatedKlip.isLovedByMe;
                            selectedKlip.loveCount = updatedKlip.loveCount;
                            selectedKlip.viewCount = updatedKlip.viewCount;
                            selectedKlip.commentCount = updatedKlip.commentCount;
                            selectedKlip.language = updatedKlip.language;
                            selectedKlip.translations = updatedKlip.translations;
                        }
                    }
                    // This runs for every matching result, after either a removal or an in-place
                    // update, so the grid redraws the change.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
