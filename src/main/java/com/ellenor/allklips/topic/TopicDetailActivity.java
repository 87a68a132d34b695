/*
 * Hosts a TopicDetailFragment in pnl_content for the topic id or slug passed in the intent. A new
 * intent replaces the shown fragment and adds the old one to the back stack with a slide
 * animation, so Back returns to the previous topic. After each back-stack change, and after
 * recreation, updateHeader refreshes the action bar. It also rebinds the current fragment's
 * sub-header listener and toolbar scroll callback, because these are set on the fragment object
 * and not restored with it.
 */
package com.ellenor.allklips.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.ToolbarActivity;
import com.ellenor.allklips.common.app.ToolbarScrollController;

public class TopicDetailActivity extends ToolbarActivity {


  public static Intent createIntent(Context context, String idOrSlug) {
    Intent intent = new Intent(context, TopicDetailActivity.class);
    intent.putExtra("topicIdOrSlug", idOrSlug);
    return intent;
  }

  private FragmentManager.OnBackStackChangedListener backStackListener;

  @Override
  protected final boolean shouldTrackScreen() {
    return false;
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_headerbar_container);
    setupHeaderBar();

    // Kept in a field so onDestroy can unregister the same listener instance.
    backStackListener = () -> TopicDetailActivity.this.updateHeader();
    FragmentManager fragmentManager = getSupportFragmentManager();
    fragmentManager.addOnBackStackChangedListener(backStackListener);

    // Only the first creation adds a fragment; after recreation the fragment manager restores the
    // existing one.
    if (savedInstanceState == null) {
      String topicIdOrSlug = getIntent().getStringExtra("topicIdOrSlug");
      // The first topic appears without animation, and it is not on the back stack.
      fragmentManager.beginTransaction()
          .setCustomAnimations(0, 0)
          .add(R.id.pnl_content, createFragment(topicIdOrSlug))
          .commit();
    } else {
      // A restored fragment is a new object that has no listeners, so it must be rebound here.
      updateHeader();
    }
  }

  private void updateHeader() {
    updateActionBar(true);
    Fragment fragment = getSupportFragmentManager().findFragmentById(
        R.id.pnl_content);
    if (fragment instanceof TopicDetailFragment) {
      bindFragment((TopicDetailFragment)fragment);
    }

  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent, so later getIntent calls see the newest topic.
    setIntent(intent);
    String topicIdOrSlug = intent.getStringExtra("topicIdOrSlug");
    getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
        .replace(R.id.pnl_content, createFragment(topicIdOrSlug))
        .addToBackStack(null)
        .commit();

  }



  private TopicDetailFragment createFragment(String idOrSlug) {
    TopicDetailFragment fragment = TopicDetailFragment.newInstance(idOrSlug);
    bindFragment(fragment);
    return fragment;
  }

  private void bindFragment(TopicDetailFragment fragment) {
    fragment.setSubHeaderListener(this::replaceSubHeader);
    fragment.setScrollCallback(new ToolbarScrollController(this));

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters the listener so the fragment manager no longer calls back into a destroyed
    // activity.
    getSupportFragmentManager().removeOnBackStackChangedListener(
        backStackListener);
    backStackListener = null;
  }

}
