/*
 * Click handler for the delete popup's cancel button. It dismisses the popup and passes the
 * long-pressed chorus to the activity's onChorusPlayed.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class ConfirmDeleteClickListener implements View.OnClickListener {
	final DeleteMenuClickListener listener;
	final AnimatedPopup popup;

	ConfirmDeleteClickListener(DeleteMenuClickListener listener, AnimatedPopup popup) {
		this.listener = listener;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		if (listener.popup != null) {
			popup.dismiss();
		}
		// selected was set by ChorusItemLongClickListener before this popup existed.
		listener.listener.activity.onChorusPlayed(listener.listener.selected);
	}
}
