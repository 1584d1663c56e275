/*
 * Asks the ShakeSongActivity to load user music for its userId, read when run() executes, passing
 * null as the first argument.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.Logger2;

class UserDataDownloadRunnable implements Runnable {
	final ShakeSongActivity activity;

	UserDataDownloadRunnable(ShakeSongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Logger2.info("ShakeSongActivity", "--->下载用户数据");
		activity.loadUserMusic(null, activity.userId);
	}

}
