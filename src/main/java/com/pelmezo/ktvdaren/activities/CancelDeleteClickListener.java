/*
 * Click handler for the delete popup's delete button. It dismisses the popup, stops playback of
 * the long-pressed chorus, and asks the activity to run chorus operation 4 on it.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class CancelDeleteClickListener implements View.OnClickListener {
	final DeleteMenuClickListener listener;
	final AnimatedPopup popup;

	CancelDeleteClickListener(DeleteMenuClickListener listener, AnimatedPopup popup) {
		this.listener = listener;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		if (listener.popup != null) {
			popup.dismiss();
		}
	    // The chorus comes from the long-click listener two levels up, which set selected before
	    // either popup opened.
	    listener.listener.activity.stopPlayback(listener.listener.selected);
	    listener.listener.activity.operateChorus(4, listener.listener.selected);
	}
}
