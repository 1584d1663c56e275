/*
 * Reloads the user's works with mode 0 and false as the last flag. It then stores the current
 * uptimeMillis in lastTime; that clock counts from boot and excludes deep sleep.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.SystemClock;

class SelectZuopinReloadRunnable implements Runnable {

	final SelectZuopinAty activity;

	SelectZuopinReloadRunnable(SelectZuopinAty activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.songAdapter.loadSongs(null, activity.userId, 0, false);
		activity.lastTime = SystemClock.uptimeMillis();
	}
}
