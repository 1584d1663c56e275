/*
 * Performs the follow request off the UI thread and reports the outcome. The addAttention call
 * runs first. The thread then sleeps until at least one second has passed since lastTickTime,
 * posts the dismissal of the progress dialog, and branches on the result code. A result of 1 saves
 * the user as a friend locally, marks the friend list for refresh, asks the resident service to
 * update if it is bound, and posts the success handling; -1 only opens the chat.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;

class FollowThread extends Thread {
	
	final FollowClickCallback owner;
	final int targetUserId;
	
	FollowThread(FollowClickCallback owner, final int targetUserId){
		this.owner = owner;
		this.targetUserId = targetUserId;
	}
	
	@Override
	public void run() {
		int result = UserService.addAttention(owner.type, targetUserId);
		Handler handler = CacheImageUtil.getMainHandler();
		long currentTime = System.currentTimeMillis();
		long duration = currentTime - owner.activity.lastTickTime;
		// keep the progress dialog visible for at least one second
		if (duration < 1000) {
			try {
				// For example, a request that took 300 ms sleeps 700 ms, while one taking 1000 ms
				// or more skips the sleep.
				Thread.sleep(1000-duration);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		handler.post(new DismissProgressRunnable2(this));
		switch (result) {
		// -4 and 5 share the blacklist message and -3 the privacy message; any code not listed
		// gets the generic failure toast.
		case -4:
		case 5:
			owner.activity.showToast("由于对方在您的黑名单中，暂时无法关注");
			break;
		case -3:
			owner.activity.showToast("由于对方设置了隐私，暂时无法关注");
			break;
		case -1:
			handler.post(new RefreshSongsRunnable(this));
			break;
		case 1: 
			ImageSource avatar = owner.userInfo.getAvatar();
			// A missing avatar is stored with an empty url and file name rather than null.
			String avatarUrl = avatar == null ? "" : avatar.getFullUrl();
			String avatarName = avatar == null ? "" : avatar.getFileName();
			FriendsListHelper.saveFriend(owner.activity, owner.userInfo.getUserId(), owner.userInfo.getNickname(),
					owner.userInfo.getSignature(), avatarUrl, avatarName);
			FriendsListHelper.setRefreshPending(true);
			KtvdarenResidentServer.ServiceBinder binder = ((KtvDarenApplication) owner.activity.getApplication()).getResidentService();
			if (binder != null) {
				binder.requestFriendUpdate();
			}
			handler.post(new FollowSuccessRunnable(this));
			break;
		default:
			owner.activity.showToast("暂时无法关注");
			break;
		}
	}

}
