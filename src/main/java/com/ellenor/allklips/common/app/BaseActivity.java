package com.ellenor.allklips.common.app;

import android.os.Bundle;
import android.support.v7.app.k;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.api.manager.AuthManager;

public abstract class BaseActivity extends k {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Initialize auth manager
    AuthManager.getInstance();
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (shouldRegisterBus()) {
      Analytics.getInstance().register(this);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean r;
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
    if (item.getItemId() == android.R.id.home) {
      this.finish();
      r = true;
    } else {
      r = super.onOptionsItemSelected(item);
    }
    return r;
  }

  public boolean shouldRegisterBus() {
    return true;
  }

  public void updateActionBar(boolean animate) {
    android.support.v7.app.a_2 ab = this.d();

    if (!(ab == null || (!animate && ab.e() && ab.g() != ab.b()))) {

      ab.c();
    }
  }
}
