/*
 * Edits the signed-in user's settings by sending them as the only field of a fresh ProfileUpdate,
 * with SettingsUpdateCallback wrapping the caller's callback.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.Settings;
import com.ellenor.allklips.common.model.User;

public final class SettingsEditor extends BaseEditor<Settings> {
	
	public Settings settings;
	
	@Override
	protected final void applyEdit(ListCallback<Settings> callback) {
		final AuthManager account = AuthManager.getInstance();
		final User user = account.user;
		final Settings current = user.settings;
		
		// No request is sent when no settings were given, when the user has none and the new ones
		// are default, or when they equal the current ones; the callback then gets the current
		// settings, possibly null.
		if (settings == null || (current == null && settings.isDefault())
			|| settings.equals(current)) 
		{
			callback.onSuccess(current);
		}
		else {
			final ProfileUpdate update = new ProfileUpdate();
			update.settings = settings;
			
			account.updateUser(update, new SettingsUpdateCallback(this, callback));
		}
	}

	public final void initSettings() {
		if (settings == null) {
			settings = new Settings();
		}
	}
}
