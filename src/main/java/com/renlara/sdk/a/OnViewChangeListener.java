/*
 * The page index is zero-based and is the page that PagedLayout has just picked.
 */
package com.renlara.sdk.a;

/** Told of every change of page of a {@link PagedLayout}. */
public interface OnViewChangeListener {
	void onViewChanged(int page);
}
