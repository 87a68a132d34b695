/*
 * Click listener tied to one fragment and one Relation. It passes both, with the clicked view, to
 * the static TopicDetailBasicFragment.onRelationClick, so each relation view needs its own
 * listener from create.
 */
package com.ellenor.allklips.topic;

import android.view.View;

import com.ellenor.allklips.common.model.topic.Relation;

final class TopicDetailRelationClickListener implements View.OnClickListener {
    private final TopicDetailBasicFragment fragment;
    private final Relation relation;

    private TopicDetailRelationClickListener(TopicDetailBasicFragment fragment, Relation relation) {
        this.fragment = fragment;
        this.relation = relation;
    }

    public static View.OnClickListener create(TopicDetailBasicFragment fragment, Relation relation) {
        return new TopicDetailRelationClickListener(fragment, relation);
    }

    @Override
    public final void onClick(View view) {
        TopicDetailBasicFragment.onRelationClick(fragment, relation, view);
    }
}
