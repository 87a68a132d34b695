/*
 * Shows one topic in a TopicDetailBasicFragment and uses the topic name from the intent as the
 * window title. All intent extras, including "topicIdOrSlug", become the fragment's arguments.
 */
package com.ellenor.allklips.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.BaseActivity;

public class TopicDetailBasicActivity extends BaseActivity {

  /**
   * The name is the title; the id is the topic that TopicDetailBasicFragment shows.
   */
  public static Intent createIntent(Context context, String topicId, String topicName) {
    Intent intent = new Intent(context, TopicDetailBasicActivity.class);
    intent.putExtra("topicIdOrSlug", topicId);
    intent.putExtra("topic_name", topicName);
    return intent;
  }

  @Override
  protected final boolean shouldTrackScreen() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pnl_content);
    setTitle(getIntent().getStringExtra("topic_name"));

    // The fragment is added only on first creation; after recreation the fragment manager restores
    // it with its arguments.
    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      TopicDetailBasicFragment fragment = TopicDetailBasicFragment.newInstance();
      // The whole extras bundle is passed, so the fragment gets every key that createIntent put.
      fragment.setArguments(extras);
      getSupportFragmentManager().beginTransaction()
          .add(R.id.pnl_content, fragment).commit();
    }

  }
}
