/*
 * Hosts the welcome flow in one content container, starting with the intro fragment for signed-out
 * users and the topic fragment for signed-in ones. Back presses and the action bar's home button
 * go first to the current fragment through the step-callback interface, and each back-stack change
 * lets that fragment decide whether the up arrow shows. The auth state holder survives
 * configuration changes as the retained non-configuration instance, while the up-arrow and
 * completion flags go into the saved bundle. A successful login either pushes the topic fragment
 * for a new signup or subscribes to the picked topics and opens the main screen.
 */
package com.ellenor.allklips.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.ellenor.allklips.MainActivity;
import com.ellenor.allklips.R;
import com.ellenor.allklips.auth.AuthStateHolder;
import com.ellenor.allklips.auth.SigninHost;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.app.BaseActivity;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.CollectionUtils;
import com.ellenor.allklips.topic.FeaturedTopic;

import java.util.List;

public class WelcomeActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, SigninHost {

	/**
	 * Handed back through onRetainCustomNonConfigurationInstance and exposed to sign-in code
	 * through getAuthState.
	 */
	private AuthStateHolder authState;
	private boolean showHomeAsUp;
	/**
	 * Kept in the saved bundle; when true, even a signup login skips the topic step and goes
	 * straight to the main screen.
	 */
	boolean welcomeCompleted = false;

	public static Intent createIntent(Context context) {
		return new Intent(context, WelcomeActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_welcome);

		FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(this);
		// The first fragment is added only to an empty container, because after recreation the
		// fragment manager has already restored the previous one.
		if (fm.findFragmentById(R.id.pnl_content) == null) {
			Fragment f;
			String tag;
			if (AuthManager.getInstance().isLoggedIn()) {
				f = WelcomeFragment.newInstance();
				tag = WelcomeFragment.class.getSimpleName();
			} else {
				f = WelcomeIntroFragment.newInstance();
				tag = WelcomeIntroFragment.class.getSimpleName();
			}
			FragmentTransaction t = fm.beginTransaction();
			t.replace(R.id.pnl_content, f, tag);
			t.commit();
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		
		showHomeAsUp = false;
		if (savedInstanceState != null) {
			showHomeAsUp = savedInstanceState.getBoolean("showHomeAsUp");
			welcomeCompleted = savedInstanceState.getBoolean("welcomeCompleted");
			// Returns the holder passed out by onRetainCustomNonConfigurationInstance before the
			// configuration change.
			authState = (AuthStateHolder) getLastCustomNonConfigurationInstance();
		} else {
			authState = new AuthStateHolder();
		}
		// After the process is recreated no holder is retained.
		if (authState == null) authState = new AuthStateHolder();
		// Applies the restored flag to the action bar at once; fragments can change it later
		// through updateHomeAsUp.
		this.setShowHomeAsUp(showHomeAsUp);

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            final View activityRootView = findViewById(android.R.id.content);
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardScrollListener(this, activityRootView));
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showHomeAsUp", showHomeAsUp);
		outState.putBoolean("welcomeCompleted", welcomeCompleted);
	}

	@Override
	protected final boolean shouldTrackScreen() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Up is first offered to the fragment like back; if it declines, one back-stack entry is
		// popped, and the default up handling runs only when the count then reads zero or less.
		if (item.getItemId() == android.R.id.home) {
			handled = handleBackPress();
			if (!handled) {
				FragmentManager fm = getSupportFragmentManager();
				fm.popBackStack();
				if (fm.getBackStackEntryCount() <= 0) {
					handled = super.onOptionsItemSelected(item);
				} else {
					handled = true;
				}
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		boolean handled = handleBackPress();
		if (!handled) {
			super.onBackPressed();
		}
	}

	/**
	 * Returns true only when the current fragment implements WelcomeStepCallbacks and its
	 * handleBack consumed the press; with no fragment it returns false and tracks nothing.
	 */
	private boolean handleBackPress() {
		boolean handled;
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.pnl_content);
		if (f == null) {
			handled = false;
		} else {
            Fragment g = getSupportFragmentManager().findFragmentById(R.id.pnl_content);
            if(g != null) {
                // Back event name by fragment type: the intro fragment is step1, the topic
                // fragment step2, any other fragment plain welcome.
                String screenName = "welcome";

                if (g instanceof WelcomeIntroFragment) {
                    screenName = "welcome_step1";
                } else if (g instanceof WelcomeFragment) {
                    screenName = "welcome_step2";
                }

                Analytics.getInstance().trackEvent(screenName, "back");
            }

			if (f instanceof WelcomeStepCallbacks) {
				handled = ((WelcomeStepCallbacks) f).handleBack();
			} else {
				handled = false;
			}
		}
		return handled;
	}

	/**
	 * Implemented by step fragments so the activity can ask whether to show the up arrow and let
	 * them consume back presses.
	 */
	public static interface WelcomeStepCallbacks {
		public boolean isShowHomeAsUp();

		public boolean handleBack();
	}

	@Override
	public final void onBackStackChanged() {
		updateHomeAsUp();
	}

	/**
	 * Leaves the action bar unchanged when the current fragment does not implement the callbacks.
	 */
	public final void updateHomeAsUp() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.pnl_content);
		if (f != null && (f instanceof WelcomeStepCallbacks)) {
			setShowHomeAsUp(((WelcomeStepCallbacks) f).isShowHomeAsUp());
		}
	}

	private void setShowHomeAsUp(boolean showHomeAsUp) {
		// The flag is stored for saving even when there is no action bar to update.
		this.showHomeAsUp = showHomeAsUp;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every added fragment gets each result, null entries are skipped, so each fragment must
		// ignore request codes it did not start.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment f : fragments) {
			if (f != null && f.isAdded()) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return authState;
	}

	@Override
	public final AuthStateHolder getAuthState() {
		return authState;
	}

	@Override
	public final void onLoginSuccess(LoginInfo info) {
		// A fresh signup, with welcome not completed and no topic fragment present, pushes the
		// topic fragment onto the back stack so back returns to the previous screen.
		if (info.signup && !welcomeCompleted && getSupportFragmentManager().findFragmentByTag(WelcomeFragment.class.getSimpleName()) == null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(WelcomeFragment.class.getSimpleName());
            if (f == null) {
                f = WelcomeFragment.newInstance();
                FragmentTransaction t = fm.beginTransaction();
                t.replace(R.id.pnl_content, f, WelcomeFragment.class.getSimpleName());
                t.addToBackStack(null);
                t.commit();
            }
		} else {
			// Any other login: subscribe to the topics picked in the topic fragment, if it exists
			// and any were picked, then open the main screen.
			WelcomeFragment f = (WelcomeFragment) getSupportFragmentManager().findFragmentByTag(WelcomeFragment.class.getSimpleName());
			if (f != null) {
				List<FeaturedTopic> topics = f.selectedTopics;
				if (!CollectionUtils.isEmpty(topics)) {
					// Topics are reduced to their ids in the same order, e.g. three picked topics
					// give a three-element id array.
					String[] topicIds = new String[topics.size()];
					for (int i = 0; i < topics.size(); i++) {
						topicIds[i] = topics.get(i).getId();
					}
					AuthManager.getInstance().subscribeAll(topicIds, new FollowTopicsCallback(this));
				}
			}
			ActivityNavigator.startActivity(this, MainActivity.createIntent(this));

			// Finishing removes the welcome screen, so back from the main screen does not return
			// here.
			finish();
		}
	}
}
