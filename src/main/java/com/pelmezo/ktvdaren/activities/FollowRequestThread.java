/*
 * Background thread that sends the follow request, holds the loading dialog for at least one
 * second, then posts the outcome to the main thread. The dismiss runnable is posted before any
 * outcome runnable, so the main handler closes the dialog first. The activity's groupId, set by
 * FollowDialogCallback just before start, is the start time used for the delay.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/*
 *  发送加关注请求
 */
class FollowRequestThread extends Thread {
	
	final FollowDialogCallback callback;
	final int targetId;
	
	FollowRequestThread(FollowDialogCallback pCallback, int targetId) {
		super();
		this.callback = pCallback;
		this.targetId = targetId;
	}

	@Override
	public void run() {
		int result = UserService.addAttention(callback.followMode, targetId);
		Handler theMainHandler = CacheImageUtil.getMainHandler();
		// 加载框至少显示一秒
		final long timeDelay = System.currentTimeMillis() - callback.activity.groupId;
		// Example: if the request returned 300 ms after the start time, the thread sleeps 700 ms
		// more; past one second it does not wait.
		if (timeDelay < 1000L) {
			try {
				Thread.sleep(1000L - timeDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Posted ahead of the result runnables so the dialog is gone before the activity is told
		// the outcome.
		theMainHandler.post(new DismissProgressRunnable(this));
		
		// Codes 5, -4 and -3 show a toast before failing; 0 and any code not listed go straight to
		// failure.
		switch (result) {
		case 1:
			ImageSource imgSrc = callback.user.getImageSource();
			String profileURL = imgSrc == null ? "" : imgSrc.getFolderUrl(); 
			String thumbnailURL = imgSrc == null ? "" : imgSrc.getFileName();
			FriendsListHelper.addFriend(callback.activity, callback.user.getUserId(), callback.user.getNickname(), callback.user.getSignature(), profileURL, thumbnailURL);
			FriendsListHelper.setRefreshPending(true);
			KtvdarenResidentServer.ServiceBinder binder = ((KtvDarenApplication)callback.activity.getApplication()).getResidentService();
			if (binder != null) {
				binder.requestFriendUpdate();
			}
			
		// Code 1 has no break, so after saving the friend locally and asking the resident service
		// to refresh friends it falls through here, and 1 and -1 both refresh the user row and
		// report success.
		case -1:
			theMainHandler.post(new RefreshAfterFollowRunnable(this));
			break;
		
		default:
		case 0:
			theMainHandler.post(new FollowFailedRunnable(this)); 
			break;
			
		// Both codes show the same toast, then report failure.
		case 5:
		case -4:
			ToastUtils.showShort(callback.activity, "由于对方在您的黑名单中，暂时无法关注");
			theMainHandler.post(new FollowFailedRunnable(this));
			break;
		case -3:
			ToastUtils.showShort(callback.activity, "由于对方设置了隐私，暂时无法关注");
			theMainHandler.post(new FollowFailedRunnable(this));
			break;
		}
	}
}
