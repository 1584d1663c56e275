/*
 * Turns a popup dispose code into a short toast: 1 reports a successful unfollow, 5 a failure, -1
 * that the user was already unfollowed; any other code shows nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class CancelAttentionResultListener implements CommonPopupWindow.OnDisposeListener {
	final SearchPersonActivity activity;
	
	CancelAttentionResultListener(SearchPersonActivity act) {
		activity = act;
	}

	@Override
	public void onDispose(int result) {
		switch (result) {
			case 1: {
				ToastUtils.showShort(activity, "取消关注成功！");
				break;
			}
			case 5: {
				ToastUtils.showShort(activity, "取消关注失败！");
				break;
			}
			case -1: {
				ToastUtils.showShort(activity, "您已经取消对TA的关注！");
				break;
			}
		}
		
	}
	
}
