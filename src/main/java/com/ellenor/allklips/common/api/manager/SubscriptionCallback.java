/*
 * Completes a request that changes subscriptions for several topics at once. Only a response with
 * status 200 counts as success; then each topic id is applied to the account's subscription set
 * and the optional callback gets Boolean.TRUE. Any other or missing response becomes a Retrofit
 * HTTP error for the callback, and request failures are passed through.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.Subscription;

import retrofit.RetrofitError;
import retrofit.client.Response;

final class SubscriptionCallback implements ListCallback {

	final AuthManager account;
	final ListCallback callback;
	final boolean subscribe;
	final String[] topicIds;
	
	SubscriptionCallback(AuthManager account, String[] topicIds, ListCallback callback) {
		this.account = account;
		// This constructor sets subscribe to true, so on success each listed topic is added.
		this.subscribe = true;
		this.topicIds = topicIds;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(Object output) {
		Response response = (Response) output;
		
		if (response != null && response.getStatus() == 200) {
			for (final String topic : topicIds) {
				if (subscribe) {
					this.account.subscriptions.add(new Subscription(topic));
				}
				else {
					this.account.subscriptions.remove(new Subscription(topic));
				}
			}
			
			if (callback != null) {
				callback.onSuccess(Boolean.TRUE);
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
