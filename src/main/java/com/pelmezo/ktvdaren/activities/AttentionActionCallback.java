/*
 * Turns a follow result code into user feedback. Code 1 asks the resident service for a friend
 * update, shows a success toast, runs the daily task check with 3 and refreshes the parent
 * relation group. Codes -1, 5 and -3 each show their own toast, and other codes do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.util.NetworkErrorHandler;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class AttentionActionCallback implements CommonPopupWindow.OnDisposeListener {
	final AttentionFansTabActivity activity;
	
	AttentionActionCallback(AttentionFansTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDispose(int code) {
		switch (code) {
			case 1:
				KtvDarenApplication app = (KtvDarenApplication) activity
						.getApplication();
				KtvdarenResidentServer.ServiceBinder binder = app
						.getResidentService();
				// A null binder skips only the friend update; the toast, task check and refresh
				// still run.
				if (binder != null) {
					binder.requestFriendUpdate();
				}
				ToastUtils.showShort(activity, "关注成功！");
				NetworkErrorHandler.getInstance().checkDailyTask(activity, 3);
				// Status 0 and 1 take the same path; any other status, or a missing parent, skips
				// the refresh and leaves needRefresh unchanged.
				if (activity.activityStatus == 0) {
					if (activity.getParent() != null) {
						((RelationActivityGroup) activity.getParentGroup())
								.refreshPage();
						RelationActivityGroup.needRefresh = true;
					}
				} else {
					if (activity.activityStatus == 1
							&& activity.getParent() != null) {
						((RelationActivityGroup) activity.getParentGroup())
								.refreshPage();
						RelationActivityGroup.needRefresh = true;
					}
				}
				break;
			case -1:
				ToastUtils.showShort(activity, "您已经关注了TA！");
				break;
			case 5:
				ToastUtils.showShort(activity, "关注失败！");
				break;
			case -3:
				ToastUtils.showShort(activity, "对方设置了隐私，无法关注！");
				break;
		}
	}
}
