/*
 * Turns a popup dispose code into a toast for a blacklist removal: 1 success, 5 failure, -1 the
 * user is not on the blacklist; other codes show nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RemoveBlacklistListener implements CommonPopupWindow.OnDisposeListener {
	final SearchPersonActivity activity;
	
	RemoveBlacklistListener(SearchPersonActivity act) {
		activity = act;
	}

	@Override
	public void onDispose(int result) {
		switch (result) {
			case 1: {
				ToastUtils.showShort(activity, "移除成功！");
				break;
			}
			case 5: {
				ToastUtils.showShort(activity, "移除失败");
				break;
			}
			case -1: {
				ToastUtils.showShort(activity, "黑名单中没有该用户");
				break;
			}
		}
	}
	
}
