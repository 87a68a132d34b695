/*
 * Common base for the app's activities. In onCreate it touches the AuthManager singleton, and in
 * onStart it starts screen tracking unless a subclass returns false from shouldTrackScreen(). It
 * routes the hardware menu key to the options menu on matching devices, and the home action
 * finishes the activity.
 */
package com.ellenor.allklips.common.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.api.manager.AuthManager;

public abstract class BaseActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Initialize auth manager
    AuthManager.getInstance();
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (shouldTrackScreen()) {
      Analytics.getInstance().startTracking(this);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean r;
    // On matching devices the menu key press opens the options menu directly, and the key is
    // reported as handled.
    if (LgeMenuKeyHelper.isLgeMenuKey(keyCode)) {
      openOptionsMenu();
      r = true;
    } else {
      r = super.onKeyDown(keyCode, event);
    }
    return r;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean r;
    // The release of the same key is also consumed, so the default key-up handling never sees a
    // press it did not start.
    if (LgeMenuKeyHelper.isLgeMenuKey(keyCode)) {
      r = true;
    } else {
      r = super.onKeyUp(keyCode, event);
    }

    return r;
  }

  @Override

  public boolean onOptionsItemSelected(MenuItem item) {
    boolean r;
    // Pressing the home/up button closes this activity instead of going to a parent screen.
    if (item.getItemId() == android.R.id.home) {
      this.finish();
      r = true;
    } else {
      r = super.onOptionsItemSelected(item);
    }
    return r;
  }

  /**
   * Subclasses override this to return false when they should not be tracked as a screen.
   */
  protected boolean shouldTrackScreen() {
    return true;
  }

  public void updateActionBar(boolean animate) {
    ActionBar ab = this.getSupportActionBar();

    // The bar is shown when animate is true. When animate is false, it is skipped if the bar is
    // showing and not fully offset; for example, with hideOffset 0 and height 56 nothing happens,
    // while with hideOffset 56 the bar is shown again.
    if (!(ab == null || (!animate && ab.isShowing() && ab.getHideOffset() != ab.getHeight()))) {

      ab.show();
    }
  }
}
