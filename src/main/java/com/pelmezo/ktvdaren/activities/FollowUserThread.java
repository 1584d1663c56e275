/*
 * Worker thread that sends the follow request and keeps the loading dialog visible for at least
 * one second. It then posts the dialog's dismissal to the main handler and acts on the result
 * code. Code 1 saves the user as a friend, flags the friend list for refresh, asks the resident
 * service for an update if it is bound, and posts the success step. Code -1 posts the chat-opening
 * step, while -3, -4, 5 and any other code show a toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;

class FollowUserThread extends Thread {
	final FollowUserListener listener;
	final int userId;

	FollowUserThread(final FollowUserListener listener, final int userId) {
		this.listener = listener;
		this.userId = userId;
	}

	@Override
	public void run() {
		final int r = UserService.addAttention(this.listener.followFlag,
				this.userId);
		final Handler handler = CacheImageUtil.getMainHandler();
		// ts is the time since the click. For example, if the request took 300 ms, the thread
		// sleeps another 700 ms.
		final long ts = System.currentTimeMillis()
				- this.listener.activity.lastActionTime;
		// 加载框至少显示1秒
		if (ts < 1000) {
			try {
				// An interrupt only shortens the wait; the dismissal is still posted.
				sleep(1000 - ts);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		handler.post(new DismissProgressRunnable4(this));
		switch (r) {
		case -3:
			this.listener.activity.showToast("由于对方设置了隐私，暂时无法关注");
			break;
		case -4:
		case 5:
			this.listener.activity.showToast("由于对方在您的黑名单中，暂时无法关注");
			break;
		case 1: {
			final ImageSource url = this.listener.user.getAvatar();
			// A missing avatar is stored as empty strings for both the folder URL and the file
			// name.
			FriendsListHelper.saveFriend(
					this.listener.activity, this.listener.user.getUserId(),
					this.listener.user.getNickname(),
					this.listener.user.getSignature(),
					url == null ? "" : url.getFolderUrl(), url == null ? ""
							: url.getFileName());
			FriendsListHelper.setRefreshPending(true);
			final KtvdarenResidentServer.ServiceBinder binder = ((KtvDarenApplication) this.listener.activity
					.getApplication()).getResidentService();
			// The friend update is requested only while the resident service is bound; the
			// pending-refresh flag is set either way.
			if (binder != null) {
				binder.requestFriendUpdate();
			}
			handler.post(new FollowSuccessRunnable3(this));
		}
			break;
		default:
			this.listener.activity.showToast("暂时无法关注");
			break;

		// This label comes after default, but switch matching ignores label order, so -1 still
		// lands here.
		case -1: {
			handler.post(new FollowCompleteRunnable(this));
			break;
		}

		}
	}
}
