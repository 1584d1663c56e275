/*
 * Turns the unfollow dialog's status into feedback. Status 1 asks the application's resident
 * service binder for a friend update and toasts success. -1 says the user is already unfollowed, 5
 * says the unfollow failed, and other codes show nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;

class UnfollowResultListener implements CommonPopupWindow.OnDisposeListener {

	final NewKongJianTabAty activity;
	UnfollowResultListener(NewKongJianTabAty activity) {
		this.activity = activity;
	}
	@Override
	public void onDispose(int selected) {
		switch (selected) {
		case -1:
			activity.showToast("您已经取消对TA的关注！");
			break;
			case 1:
				KtvDarenApplication app = (KtvDarenApplication) activity.getApplication();
				KtvdarenResidentServer.ServiceBinder binder = app.getResidentService();
				// When no binder is available, the update request is skipped but the success toast
				// still shows.
				if(binder != null) {
					binder.requestFriendUpdate();
				}
				activity.showToast("取消关注成功！");

				break;
			case 5:
				activity.showToast("取消关注失败！");
				break;
			default:
				break;
			}

	}

}
