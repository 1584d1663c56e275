/*
 * Handles the publish toggle button. It dismisses the action sheet, then asks the activity for
 * operation 1 when the chorus is published (ispublic 1) or operation 2 otherwise. After a
 * successful reply, ChorusToggleResponseHandler's matching cases set ispublic to 0 and 1
 * respectively.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class PublicToggleClickListener implements View.OnClickListener {
	final ChorusItemLongClickListener listener;
	final AnimatedPopup popup;

	PublicToggleClickListener(ChorusItemLongClickListener listener,
			AnimatedPopup popup) {
		this.listener = listener;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		if (popup != null) {
			popup.dismiss();
		}
		if (listener.selected.getIspublic() == 1) {
			listener.activity.operateChorus(1, listener.selected);
		} else {
			listener.activity.operateChorus(2, listener.selected);
		}
	}
}
