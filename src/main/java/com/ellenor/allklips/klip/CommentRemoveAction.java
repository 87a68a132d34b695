/*
 * Callback that removes the holder's comment through KlipDetailActivity.removeComment once a weak
 * holder hands over its value.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.common.util.WeakHolder;

/**
 * value must be a KlipDetailActivity. The comment is read from the holder at call time.
 */
final class CommentRemoveAction implements WeakHolder.ValueCallback {

	private final CommentHolder holder;

	CommentRemoveAction(CommentHolder holder) {
		this.holder = holder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void accept(Object value) {
		// Since the comment is read here, a holder rebound to another comment before this runs
		// removes that newer comment.
		KlipDetailActivity.removeComment((KlipDetailActivity) value, holder.comment);
	}

}
