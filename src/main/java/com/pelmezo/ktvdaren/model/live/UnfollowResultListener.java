/*
 * Reacts when the unfollow popup closes: the result code picks a toast, code 1 also sets
 * attentionInfo's fans value to 0, and the follow button is refreshed after every code.
 */
package com.pelmezo.ktvdaren.model.live;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;

class UnfollowResultListener implements CommonPopupWindow.OnDisposeListener {

	final LiveRoomTopView roomTopView;
	
	UnfollowResultListener(LiveRoomTopView view) {
		roomTopView = view;
	}
	
	@Override
	public void onDispose(int result) {
		switch (result) {
			case -1:
				roomTopView.showToast("已取消关注");
				break;
			case 0:
				roomTopView.showToast("取消关注失败!");
				break;
			case 1:
				roomTopView.attentionInfo.setFans(0);
				roomTopView.showToast("已取消关注");
				break;
		}
		roomTopView.refreshAttentionButton();
	}

}
