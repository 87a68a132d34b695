/*
 * Hosts the settings screen and listens for account events on an Otto bus while it exists. The
 * subscriber is registered in onCreate and unregistered in onDestroy. Event codes 1 and 2 refresh
 * the settings fragment with the current user, and -1 shows a sign-out toast and finishes the
 * activity.
 */
package com.ellenor.allklips.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.BaseActivity;
import com.ellenor.allklips.common.holder.IntHolder;
import com.ellenor.allklips.common.util.WeakActivityHandler;
import com.squareup.otto.Subscribe;

/**
 * UI Activity which maintains {@link SettingsFragment}.
 */
public class SettingsActivity extends BaseActivity {

	public static Intent createIntent(Context context) {
		return new Intent(context, SettingsActivity.class);
	}

    private AccountEventSubscriber subscriber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_settings);
        // Otto calls the @Subscribe method on the registered subscriber object, so the handlers
        // live there rather than on the activity.
        subscriber = new AccountEventSubscriber(this);
        subscriber.register();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so a destroyed activity gets no more events.
        subscriber.unregister();
    }

    private static final class AccountEventSubscriber
        extends WeakActivityHandler<SettingsActivity> {

        protected AccountEventSubscriber(SettingsActivity activity) {
            super(activity);
        }

        @Subscribe
        public final void onAccountEvent(IntHolder event) {
            // Any other count is ignored. Both callbacks are singletons that take the activity as
            // their argument.
            switch(event.count) {
                case 1:
                case 2:
                    ifPresent(FragmentRefresher.getInstance());
                    break;
                case -1: // Sign out
                    ifPresent(SignOutFinisher.getInstance());
                    break;
            }
        }
    }
}
