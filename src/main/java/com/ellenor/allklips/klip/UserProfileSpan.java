package com.ellenor.allklips.klip;

import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import com.ellenor.allklips.common.util.CollectionUtils;
import com.ellenor.allklips.common.util.StringUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

public class UserProfileSpan extends URLSpan {

	public static interface ProfileClickListener {
		void onUserSelected(String userId);
	}
	
	/**
	 * A weak reference keeps the span from holding the listener alive. Once the listener is
	 * collected, clicks do nothing.
	 */
	private Reference<ProfileClickListener> listenerRef;

	public UserProfileSpan(String userId, ProfileClickListener listener) {
		super(new Uri.Builder().scheme("atk").authority("users").path(userId).build().toString());
		listenerRef = new WeakReference<ProfileClickListener>(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View widget) {
		ProfileClickListener listener = listenerRef == null ? null :
			listenerRef.get();
		if (listener != null) {
			// The id is parsed back from getURL. A URL with another scheme or authority, or with
			// no path segment, yields no id and no call.
			Uri uri = Uri.parse(getURL());
			String userId = null;
			if ("atk".equals(uri.getScheme()) && "users".equals(uri.getAuthority())) {
				List<String> pathSegments = uri.getPathSegments();
				// Only the first path segment is taken as the id.
				userId = CollectionUtils.isEmpty(pathSegments) ? null : pathSegments.get(0);
			}
			
			if (!StringUtils.isEmpty(userId)) {
				listener.onUserSelected(userId);
			}
		}
	}
}
