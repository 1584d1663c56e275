/*
 * Callback for the follow confirmation dialog: on confirm it either reports failure straight away
 * or shows a loading dialog, records the start time and starts a FollowRequestThread; cancelling
 * does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdarenlib.model.ChatUser;

/*
 * 关注确认对话框的回调
 */
class FollowDialogCallback implements ConfirmPwDialog.ConfirmPwListener {

	final IMFriendsSearchActivity activity;
	final ChatUser user;
	final int followMode;
	
	FollowDialogCallback(IMFriendsSearchActivity pAct, ChatUser user, int followMode) {
		super();
		this.activity = pAct;
		this.user = user;
		this.followMode = followMode;
	}

	@Override
	public void onPositiveClick(ConfirmPwDialog dialog) {
		final int targetId = user.getUserId();
		// A follow mode of 0 or a user id of 0 cannot be sent, so failure is reported at once with
		// no network call.
		if (followMode == 0 || targetId == 0) {
			activity.onFollowFinished(null, false);
		} else {
			activity.chatEntityHolder = LoadingDialog.create(activity);
			activity.chatEntityHolder.setMessage("正在添加关注");
			activity.chatEntityHolder.show();
			// FollowRequestThread reads this start time to keep the loading dialog up for at least
			// one second.
			activity.groupId = System.currentTimeMillis();
			
			new FollowRequestThread(this, targetId).start();
		}
	}
	
	@Override
	public void onNegativeClick(ConfirmPwDialog dialog) {
	}
}
