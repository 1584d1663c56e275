/*
 * Confirms a follow. On the positive button, if action and the target user id are both non-zero,
 * it shows a loading dialog, records the start time and starts FollowThread2 for the network call.
 * The negative button does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;

class FollowCheckListener implements ConfirmPwDialog.ConfirmPwListener
{
	final NewKongJianTabAty owner;
	final int action;

	FollowCheckListener(NewKongJianTabAty owner, int action)
	{
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void onPositiveClick(ConfirmPwDialog dialog)
	{
		// 关注好友
		int fansId = owner.chatTargetUser.getUserId();
		if (action != 0 && fansId != 0)
		{
			owner.dialogHelper = LoadingDialog
					.create(owner);
			owner.dialogHelper.setMessage("正在添加关注");
			owner.dialogHelper.show();
			// timeStamp lets FollowThread2 keep the dialog up for at least one second.
			owner.timeStamp = System
					.currentTimeMillis();

			(new FollowThread2(this, fansId)).start();
		}
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog)
	{
	}
}
