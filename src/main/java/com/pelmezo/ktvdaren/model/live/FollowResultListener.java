/*
 * Reacts when the follow popup closes: the result code picks a toast, codes -1 and 1 also set
 * attentionInfo's fans value to 1, and the follow button is refreshed after every code, including
 * unlisted ones.
 */
package com.pelmezo.ktvdaren.model.live;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;

class FollowResultListener implements CommonPopupWindow.OnDisposeListener {

	final LiveRoomTopView roomTopView;
	
	FollowResultListener(LiveRoomTopView view) {
		roomTopView = view;
	}
	
	@Override
	public void onDispose(int result) {
		switch (result) {
			case -4: // blocked
				roomTopView.showToast("对方加你黑名单了...");
				break;
			case -1:
				roomTopView.attentionInfo.setFans(1);
				roomTopView.showToast("已添加关注");
				break;
			case 0:
				roomTopView.showToast("添加关注失败!");
				break;
			case 1:
				roomTopView.attentionInfo.setFans(1);
				roomTopView.showToast("已添加关注");
				break;
		}
		roomTopView.refreshAttentionButton();
	}

}
