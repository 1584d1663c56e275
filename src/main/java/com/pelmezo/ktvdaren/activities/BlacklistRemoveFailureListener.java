package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;

/**
 * Like the removal listener but with no success case; code 1 and other codes show nothing.
 */
class BlacklistRemoveFailureListener implements CommonPopupWindow.OnDisposeListener {

	final NewKongJianTabAty activity;
	BlacklistRemoveFailureListener(NewKongJianTabAty activity_) {
		activity = activity_;
	}
	@Override
	public void onDispose(int status_) {
		switch(status_) {
		case -1:
			activity.showToast("该用户没有在黑名单中");
			break;
		case 5:
			activity.showToast("移出黑名单失败");
			break;
		}

	}

}
