/*
 * Confirms a follow action. On the positive button it shows a progress dialog, records the start
 * time in lastTickTime, and starts a FollowThread for the user; that thread reads the time to keep
 * the dialog up for at least one second. Nothing happens when type or the user id is 0, and the
 * negative button does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;

class FollowClickCallback implements ConfirmPwDialog.ConfirmPwListener {
	
	final MyFavoratePlaySongActivity activity;
	final ChatUser userInfo;
	final int type;
	final ChorusDetail song;
	
	FollowClickCallback(MyFavoratePlaySongActivity activity, ChatUser userInfo, int type, ChorusDetail song) {
		this.activity = activity;
		this.userInfo = userInfo;
		this.type = type;
		this.song = song;
	}

	@Override
	public void onPositiveClick(ConfirmPwDialog dialog) {
		int userId = userInfo.getUserId();
		if (type != 0 && userId != 0) {
			activity.userHeadProfile = LoadingDialog.create(activity);
			activity.userHeadProfile.setMessage("正在添加关注");
			activity.userHeadProfile.show();
			activity.lastTickTime = System.currentTimeMillis();
			new FollowThread(this, userId).start();
		}
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog) {
	}

}
