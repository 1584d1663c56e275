package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;

/**
 * Reloads the current user into the receiver's activity.
 */
class UserInfoRefreshRunnable implements Runnable {
	final UserInfoActivity.UserInfoReceiver refresher;

	UserInfoRefreshRunnable(UserInfoActivity.UserInfoReceiver receiver) {
		this.refresher = receiver;
	}

	public void run() {
		this.refresher.activity.userInfo = AccountManager.getInstance()
				.getCurrentUser(this.refresher.activity);
		// The ID and head URL are set and the head image reloaded only when a user exists; otherwise
		// nothing else changes.
		if (this.refresher.activity.userInfo != null) {
			this.refresher.activity.currentUserId = AccountManager.getInstance()
					.getCurrentUid(this.refresher.activity);
			this.refresher.activity.headUrl = this.refresher.activity.userInfo
					.getUserhead();
			this.refresher.activity.loadHeadImage();
		}
	}
}
