/*
 * Edits the signed-in user's profile. applyEdit makes no request when nothing is set and returns
 * the current user instead. With a photo it uploads first and leaves the profile update to
 * PhotoUploadCallback; otherwise it sends the ProfileUpdate directly.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.api.UploadFile;
import com.ellenor.allklips.common.api.UserApi;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableImageData;
import com.ellenor.allklips.common.model.User;

public final class ProfileEditor extends BaseEditor<User> {

	public ProfileUpdate profile = new ProfileUpdate();
	public MutableImageData photo;
	
	ProfileEditor() {}
	
	@Override
	protected final void applyEdit(ListCallback<User> callback) {
		final AuthManager account = AuthManager.getInstance();
		
		// Only the four profile fields and the photo are checked here; with none of them set, the
		// callback gets the account's current user and no request is made.
		if (profile.displayName == null && profile.birthdate == null
			&& profile.gender == null && profile.salutation == null
			&& !hasPhoto()) 
		{
			callback.onSuccess(account.user);
		}
		else {
			if (hasPhoto()) {
				// upload the photo first, then update the profile with its URL
				final UserApi userApi = ApiClient.getService(UserApi.class);
				
				final String userId = account.user.id;
				final ListCallback<UploadFile> upload = new PhotoUploadCallback(this, account, callback);
				
				// A local file is preferred over the uri when both are present.
				if (photo.hasFile()) {
					userApi.updatePhoto(userId, photo.file, upload);
				}
				else {
					userApi.updatePhoto(userId, photo.uri, upload);
				}
			}
			else {
				account.updateUser(profile, callback);
			}
		}
	}

	private boolean hasPhoto() {
		// A photo counts when it has a local file or a uri.
		return (photo != null && (photo.hasFile() || photo.hasUri())); 
	}

}
