package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class PopupDismissListener implements AnimatedPopup.PopupCallback {

	final YidianTabActivity activity;
	PopupDismissListener(YidianTabActivity ac) {
		this.activity = ac;
	}

	@Override
	public void onDismiss() {
		// A delete confirmation closed with tracks still selected (cancelled) brings the bottom
		// edit menu back; after a delete the selection is already empty.
		if (activity.selectedTracks != null && activity.selectedTracks.size() > 0) {
			activity.showBottomMenu();
		}
	}
}
