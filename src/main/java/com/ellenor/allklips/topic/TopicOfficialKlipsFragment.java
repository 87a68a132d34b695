/*
 * Shows a topic's "official" klips in a staggered grid. newInstance stores the id under "topicId",
 * the key that TopicKlipsFragment.onCreate reads.
 */
package com.ellenor.allklips.topic;

import android.os.Bundle;

import com.etsy.android.grid.StaggeredGridView;

public class TopicOfficialKlipsFragment
    extends TopicKlipsFragment<StaggeredGridView> {

  public static TopicOfficialKlipsFragment newInstance(String topicId) {
    Bundle args = new Bundle();
    args.putString("topicId", topicId);
    TopicOfficialKlipsFragment fragment = new TopicOfficialKlipsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected final String getCategory() {
    return "official";
  }
}
