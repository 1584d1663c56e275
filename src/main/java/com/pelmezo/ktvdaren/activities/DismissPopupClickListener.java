/*
 * Dismisses the popup it was given whenever its view is clicked. It also keeps the
 * ChatInfoActivity item click listener that was passed in.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class DismissPopupClickListener implements View.OnClickListener {
	final ChatInfoActivity.ChatInfoAdapter.ItemClickListener host;
	final AnimatedPopup popup;

	DismissPopupClickListener(ChatInfoActivity.ChatInfoAdapter.ItemClickListener host, AnimatedPopup popup) {
		this.host = host;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
	}
}
