/*
 * Background thread that performs the follow request through UserService.addAttention. It then
 * waits so the loading dialog stays up for at least one second, posts the dialog's dismissal, and
 * acts on the result code. On success it saves the target as a friend, flags a friend refresh,
 * requests a service update and posts FollowSuccessRunnable2. Code -1 posts RefreshViewRunnable,
 * and other codes show a toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;

class FollowThread2 extends Thread
{
	final FollowCheckListener listener;
	final int targetId;

	FollowThread2(FollowCheckListener listener, int fansId)
	{
		this.listener = listener;
		this.targetId = fansId;
	}

	@Override
	public void run()
	{
		int result = UserService.addAttention(listener.action,
				targetId);
		Handler mainHandler = CacheImageUtil.getMainHandler();
		// delay is the time since the dialog appeared. For example, a reply after 300 ms sleeps
		// 700 ms, while one after 1500 ms does not sleep at all.
		long delay = System.currentTimeMillis()
				- listener.owner.timeStamp;
		if (delay < 1000)
		{
			try
			{
				Thread.sleep(1000 - delay);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		mainHandler.post(new DismissProgressRunnable3(this));
		switch (result)
		{
			case 1 : // 关注成功
			{
				ImageSource imageSrc = listener.owner.chatTargetUser
						.getImageSource();
				// A missing image source saves empty folder and file names.
				String photo = imageSrc == null ? "" : imageSrc
						.getFolderUrl();
				String smallphoto = imageSrc == null ? ""
						: imageSrc.getFileName();
				FriendsListHelper.saveFriend(
						listener.owner,
						listener.owner.chatTargetUser
								.getUserId(),
						listener.owner.chatTargetUser
								.getNickName(),
						listener.owner.chatTargetUser
								.getSignature(), photo, smallphoto);
				FriendsListHelper
						.setRefreshPending(true); // 设参，刷新好友信息
				KtvdarenResidentServer.ServiceBinder binder = ((KtvDarenApplication) listener.owner
						.getApplication())
						.getResidentService();
				if (binder != null)
				{
					binder.requestFriendUpdate();
				}
				mainHandler
						.post(new FollowSuccessRunnable2(
								this));
				break;
			}
			case -1 : // 已经关注
			{
				mainHandler.post(new RefreshViewRunnable(
						this));
				break;
			}
			// Codes -4 and 5 share one message.
			case -4 : // 对方的黑名单
			case 5 : // 关注失败
			{
				listener.owner
						.showToast("由于对方在您的黑名单中，暂时无法关注");
				break;
			}
			case -3 : // 隐私设置
			{
				listener.owner
						.showToast("由于对方设置了隐私，暂时无法关注");
				break;
			}
			default :
				listener.owner.showToast("暂时无法关注");
				break;
		}
	}
}
