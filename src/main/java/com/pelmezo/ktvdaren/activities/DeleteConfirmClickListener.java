/*
 * Handles the delete-confirm popup's buttons for the recording tab. Delete starts a DeleteTask
 * when entities are selected, otherwise it leaves manage mode. Cancel leaves manage mode. Every
 * click dismisses the popup.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class DeleteConfirmClickListener implements View.OnClickListener {

	final NewLuyinTabActivity activity;
	final AnimatedPopup dialog;

	DeleteConfirmClickListener(NewLuyinTabActivity activity, AnimatedPopup dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_delete_confirm_popup_bttn_delete:
			// Detaches the popup's callback before the dismiss below, so LuyinTabCallback-style
			// dismiss handling is skipped here.
			dialog.setPopupCallback(null);
			if (activity.selectedEntities != null && activity.selectedEntities.size() > 0) {
				activity.new DeleteTask().start();
			} else {
				activity.exitManageMode();
			}
			break;
		case R.id.bottom_delete_confirm_popup_bttn_cancle:
			activity.exitManageMode();
			break;
		default:
			break;
		}
		dialog.dismiss();
	}
}
