package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class PopupDismissListener implements AnimatedPopup.PopupCallback {

	final YidianTabActivity activity;
	PopupDismissListener(YidianTabActivity ac) {
		this.activity = ac;
	}

	@Override
	public void onDismiss() {
		// Refreshing is skipped when the list is empty.
		if (activity.songList.size() > 0) {
			activity.refreshList();
		}
	}
}
