/*
 * Reacts to a klip event delivered to a user-klips fragment. For kind 1 it shows a toast whose
 * button opens the klip. For kind 1 or -1 it reloads the list when the klip's author is the
 * signed-in user. Nothing happens unless the fragment is added, which also keeps getActivity from
 * being used on a detached fragment.
 */
package com.ellenor.allklips.topic;

import android.support.v4.app.FragmentActivity;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.holder.KlipKind;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.util.WeakHolder;

final class KlipPostedNotifier implements WeakHolder.ValueCallback {
    private final KlipKind event;

    KlipPostedNotifier(KlipKind event) {
        this.event = event;
    }

    @Override
    public final void accept(Object fragmentHolder) {
        TopicUserKlipsFragment fragment = (TopicUserKlipsFragment) fragmentHolder;
        if (fragment.isAdded()) {
            // Only kind 1 shows the toast; kind -1 can still refresh below without one.
            if (event.kind == 1) {
                FragmentActivity activity = fragment.getActivity();
                ToastBuilder.create(activity)
                        .setTitle(R.string.noti_posted_klip)
                        .setButton(R.drawable.ic_klip, R.string.view_klip, new KlipViewClickListener(activity, event))
                        .setDefaultDuration().show();
            }

            if (event.kind == 1 || event.kind == -1) {
                AuthManager authManager = AuthManager.getInstance();
                // A klip with no author or no author id never triggers a refresh, whatever
                // getUserId returns.
                if (event.klip.author != null && event.klip.author.id != null && ObjectUtils.equalsNullSafe(event.klip.author.id, authManager.getUserId())) {
                    fragment.refresh();
                }
            }
        }
    }
}
