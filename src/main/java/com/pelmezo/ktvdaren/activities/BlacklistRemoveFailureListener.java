/*
 * Turns popup dispose codes into toasts after a failed blacklist removal: -1 says the user is not
 * in the blacklist, 5 says removal failed, and any other code shows nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;

class BlacklistRemoveFailureListener implements CommonPopupWindow.OnDisposeListener {

	final NewKongJianTabAty activity;
	BlacklistRemoveFailureListener(NewKongJianTabAty activity) {
		this.activity = activity;
	}
	@Override
	public void onDispose(int status) {
		switch(status) {
		case -1:
			activity.showToast("该用户没有在黑名单中");
			break;
		case 5:
			activity.showToast("移出黑名单失败");
			break;
		}

	}

}
