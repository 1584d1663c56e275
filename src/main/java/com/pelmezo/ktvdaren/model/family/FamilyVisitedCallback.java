/*
 * An AbstractTask reply holds its item view and ignores parse, response and timeout alike. Nothing
 * on screen changes, whatever the outcome.
 */
package com.pelmezo.ktvdaren.model.family;

import com.pelmezo.ktvdarenlib.util.AbstractTask;

/**
 * Reply of the "family visited" count update. The count is kept on the server only, so the reply
 * changes nothing on screen.
 */
class FamilyVisitedCallback extends AbstractTask {

	final FamilyItemView2 itemView;

	FamilyVisitedCallback(FamilyItemView2 itemView) {
		this.itemView = itemView;
	}

	@Override
	public void onParse(byte[] data) {
	}

	@Override
	public void onResponse(byte[] data) {
	}

	@Override
	public void onTimeout() {
	}
}
