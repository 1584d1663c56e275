/*
 * Reacts to a popup dismiss on the recording tab. It shows the bottom menu while manage mode is on
 * with a selection, and otherwise leaves manage mode.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class LuyinTabCallback implements AnimatedPopup.PopupCallback {

	final NewLuyinTabActivity activity;

	LuyinTabCallback(NewLuyinTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		if (activity.selectedEntities.size() > 0 && activity.manageMode) {
			activity.showBottomMenu();
		} else {
			activity.exitManageMode();
		}
	}
}
