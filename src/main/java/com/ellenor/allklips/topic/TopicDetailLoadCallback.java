/*
 * Receives the result of loading one topic for a TopicDetailFragment. Success binds the topic,
 * failure shows a toast, and cancel passes this callback to CancelUtil.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ToastBuilder;

final class TopicDetailLoadCallback implements ListCallback {
    final TopicDetailFragment fragment;

    TopicDetailLoadCallback(TopicDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object data) {
        // The data is cast to Topic before the check. Binding is skipped once the fragment is no
        // longer added, so a late response does not touch a detached fragment.
        Topic topic = (Topic) data;
        if (fragment.isAdded()) {
            fragment.bindTopic(topic);
        }
    }

    @Override
    public final void onFailure(Object error) {
        // The failure toast appears only while the fragment still has a view.
        if (fragment.getView() != null) {
            ToastBuilder.showMessage("Failed to get topic");
        }
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
