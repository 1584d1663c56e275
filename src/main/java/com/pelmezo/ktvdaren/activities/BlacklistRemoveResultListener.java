/*
 * Turns popup dispose codes into toasts after a blacklist removal: 1 reports success, -1 says the
 * user was not blacklisted, 5 says removal failed, and other codes show nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;

class BlacklistRemoveResultListener implements CommonPopupWindow.OnDisposeListener {

	final NewKongJianTabAty activity;
	BlacklistRemoveResultListener(NewKongJianTabAty activity) {
		this.activity = activity;
	}
	@Override
	public void onDispose(int status) {
		switch(status) {
		case 1:
			activity.showToast("移出黑名单成功！");
			break;
		case -1:
			activity.showToast("该用户没有在黑名单中");
			break;
		case 5:
			activity.showToast("移出黑名单失败");
			break;			
		}

	}

}
