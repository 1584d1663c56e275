/*
 * Turns a follow result code into user feedback. Code 1 asks the resident service for a
 * friend-list update, shows a success toast and checks daily task 3. Codes -1, -4 and 5 each show
 * their own toast, and any other code is ignored.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.util.NetworkErrorHandler;

class FollowResultListener2 implements CommonPopupWindow.OnDisposeListener
{
	final NewKongJianTabAty owner;

	FollowResultListener2(NewKongJianTabAty owner)
	{
		this.owner = owner;
	}

	@Override
	public void onDispose(int what)
	{
		switch (what)
		{
			case 1 : // 关注成功
			{
				KtvdarenResidentServer.ServiceBinder binder = ((KtvDarenApplication) owner
						.getApplication()).getResidentService();
				// A null binder skips only the update; the success toast and the daily-task check
				// still run.
				if (binder != null)
				{
					binder.requestFriendUpdate();
				}
				owner.showToast("关注成功！");
				NetworkErrorHandler.getInstance().checkDailyTask(owner,
						3);
				break;
			}
			case -1 : // 已经关注
			{
				owner.showToast("您已经关注了TA！");
				break;
			}
			case -4 : // 对方的黑名单
			{
				owner.showToast("对方已在你的黑名单里！");
				break;
			}
			case 5 : // 关注失败
			{
				owner.showToast("关注失败！");
				break;
			}
			default :
				break;
		}
	}
}
