/*
 * Completes a subscribe or unsubscribe request for a single topic. On a 200 response it updates
 * the account's subscription set and reports Boolean.TRUE to the optional callback. While a user
 * is set, it also reschedules the account's refresh task and posts a LabeledFlag with the topic
 * and direction on the app bus. Other responses become a Retrofit HTTP error for the callback.
 */
package com.ellenor.allklips.common.api.manager;

import android.os.Handler;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.holder.LabeledFlag;
import com.ellenor.allklips.common.model.Subscription;

import retrofit.RetrofitError;
import retrofit.client.Response;

final class SubscriptionUpdateCallback implements ListCallback {

	final AuthManager account;
	final boolean subscribe;
	final String topic;
	final ListCallback callback;
	
	SubscriptionUpdateCallback(AuthManager account, boolean subscribe, String topic, ListCallback callback) {
		this.account = account;
		this.subscribe = subscribe;
		this.topic = topic;
		this.callback = callback;
	}
	
	@Override
	public final void onSuccess(Object output) {
		Response response = (Response) output;
		
		if (response != null && response.getStatus() == 200) {
			if (this.subscribe) {
				this.account.subscriptions.add(new Subscription(this.topic));
			}
			else {
				this.account.subscriptions.remove(new Subscription(this.topic));
			}
			
			if (callback != null) {
				callback.onSuccess(Boolean.TRUE);
			}
			
			if (this.account.user != null) {
				// restart the delayed subscription task on every change
				if (this.account.refreshTask == null) {
					// The task is created once and kept on the account, so later updates can
					// remove the same instance.
					this.account.refreshTask = AuthRefreshRunnable.of(this.account);
				}
				Handler handler = AllKlipsApp.getHandler();
				// Dropping any pending run before posting again means several changes within three
				// seconds lead to one refresh, 3000 ms after the last change.
				handler.removeCallbacks(this.account.refreshTask);
				handler.postDelayed(this.account.refreshTask, 3000L);
				AllKlipsApp.getBus().post(new LabeledFlag(this.topic, this.subscribe));
			}
		}
		else {
			if (callback != null) {
				callback.onFailure(RetrofitError.httpError(null, response, null, null));
			}
		}
	}

	@Override
	public final void onFailure(Object output) {
		Exception ex = (Exception) output;
		
		if (callback != null) {
			callback.onFailure(ex);
		}
	}

	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}

}
