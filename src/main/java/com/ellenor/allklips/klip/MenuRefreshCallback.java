/*
 * A shared, stateless callback that takes a KlipDetailActivity, marks it as reported and asks it
 * to rebuild its options menu.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.common.util.WeakHolder;

final class MenuRefreshCallback implements WeakHolder.ValueCallback {

	/**
	 * A single instance serves every caller because the class holds no fields.
	 */
	private static final MenuRefreshCallback instance = new MenuRefreshCallback();

	public static WeakHolder.ValueCallback getInstance() {
		return instance;
	}

	private MenuRefreshCallback() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void accept(Object value) {
		KlipDetailActivity activity = (KlipDetailActivity) value;
		activity.reported = true;
		activity.supportInvalidateOptionsMenu();
	}
}
