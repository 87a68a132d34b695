/*
 * Second step of a profile edit that includes a photo. Once the upload returns an UploadFile, its
 * URL becomes the only entry in the editor's photos, and the pending profile update is sent
 * through the account with the original callback. An upload failure goes straight to that
 * callback, and no update is sent.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.api.UploadFile;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;

final class PhotoUploadCallback implements ListCallback {

	final ProfileEditor editor; 
	final AuthManager account; 
	final ListCallback callback;
	
	PhotoUploadCallback(ProfileEditor editor, AuthManager account,
		ListCallback callback) 
	{
		this.editor = editor;
		this.account = account;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(Object output) {
		final UploadFile file = (UploadFile) output;
		
		editor.profile.photos = new String[]{ file.url };
		account.updateUser(editor.profile, callback);
	}

	@Override
	public final void onFailure(Object output) {
		Exception ex = (Exception) output;
		callback.onFailure(ex);
	}

	@Override
	public final void onCancel() {
		CancelUtil.cancel(this);
	}

}
