/*
 * Base for editors that guard an edit against a change of session. The user id is captured when
 * the editor is built, and edit() only reaches the subclass's applyEdit if someone is still logged
 * in as that same user.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.ObjectUtils;

import java.util.ConcurrentModificationException;

abstract class BaseEditor<I> {

	private String userId;
	
	BaseEditor() {
		userId = AuthManager.getInstance().getUserId();
	}
	
	public void edit(ListCallback<I> callback) {
		final AuthManager account = AuthManager.getInstance();
		
		if (!account.isLoggedIn()) {
			throw new IllegalStateException("Not logged in");
		}
		else if (!ObjectUtils.equalsNullSafe(userId, account.getUserId())) {
			throw new ConcurrentModificationException("User has been changed during edit");
		}
		
		applyEdit(callback);
	}

	protected abstract void applyEdit(ListCallback<I> callback);

}
