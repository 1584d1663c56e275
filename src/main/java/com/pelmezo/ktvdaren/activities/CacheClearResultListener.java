/*
 * Turns the loading dialog's dismiss code into a toast on the settings activity: 5 shows
 * completion, -1 shows failure, and any other code shows nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;

class CacheClearResultListener implements CommonPopupWindow.OnDisposeListener {

	final SettingActivity.ButtonClickListener listener;

	CacheClearResultListener(SettingActivity.ButtonClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDispose(int result) {
		switch (result) {
		case 5:
			listener.activity.showToast("清除缓存已完成");
			break;

		case -1:
			listener.activity.showToast("清除缓存失败");
			break;
		}
	}

}
