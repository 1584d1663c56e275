/*
 * Confirmation-dialog listener that starts a follow request. A positive click shows a loading
 * dialog, stamps lastActionTime and starts FollowUserThread, but only when both the follow flag
 * and the target user id are non-zero. Otherwise the click does nothing, and a negative click
 * never does anything.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;

class FollowUserListener implements ConfirmPwDialog.ConfirmPwListener {

	final PlaySongAty activity;
	final ChatUser user;
	final int followFlag;
	final ChorusDetail userInfo;

	FollowUserListener(final PlaySongAty activity, final ChatUser user,
			final int followFlag, final ChorusDetail userInfo) {
		this.activity = activity;
		this.user = user;
		this.followFlag = followFlag;
		this.userInfo = userInfo;
	}

	@Override
	public void onPositiveClick(final ConfirmPwDialog dialog) {
		final int friendUserId = this.user.getUserId();
		// A zero flag or a zero user id skips the request entirely and shows no dialog.
		if (this.followFlag != 0 && friendUserId != 0) {
			this.activity.requestLoadingDialog = LoadingDialog
					.create(this.activity);
			this.activity.requestLoadingDialog.setMessage("正在添加关注");
			this.activity.requestLoadingDialog.show();
			// FollowUserThread measures elapsed time from this stamp to keep the loading dialog up
			// for at least one second.
			this.activity.lastActionTime = System.currentTimeMillis();
			new FollowUserThread(this, friendUserId).start();
		}
	}

	@Override
	public void onNegativeClick(final ConfirmPwDialog dialog) {
	}
}
