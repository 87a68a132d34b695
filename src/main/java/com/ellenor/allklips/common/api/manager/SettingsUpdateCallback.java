/*
 * Adapts a user-update callback to a caller that wants only the Settings. Success unwraps the
 * User's settings, failure passes the exception through, and cancel goes to CancelUtil.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.Settings;
import com.ellenor.allklips.common.model.User;

/**
 * Turns the updated User into its Settings for the caller.
 */
final class SettingsUpdateCallback implements ListCallback {

	/**
	 * Kept for the caller; none of the shown methods read it.
	 */
	final SettingsEditor editor;
	final ListCallback callback;
	
	SettingsUpdateCallback(SettingsEditor editor, 
		ListCallback callback) 
	{
		this.editor = editor;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(Object output) {
		// A non-User output throws ClassCastException here, before the caller is told anything.
		User user = (User) output;
		// A null user yields null settings, not an exception.
		Settings settings = (user == null ? null : user.settings);
		callback.onSuccess(settings);
	}

	@Override
	public final void onFailure(Object output) {
		// Any output that is not an Exception fails the cast here instead of reaching the caller.
		Exception ex = (Exception) output;
		callback.onFailure(ex);
	}

	@Override
	public final void onCancel() {
		// Only this adapter is handed to CancelUtil; the wrapped callback is not called here.
		CancelUtil.cancel(this);
	}

}
