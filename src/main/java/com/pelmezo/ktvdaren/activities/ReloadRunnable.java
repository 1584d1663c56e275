/*
 * Reloads the songs with type 0 and no callback, then stamps lastRefreshTime with uptime, which
 * excludes deep sleep.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.SystemClock;

class ReloadRunnable implements Runnable {

	final ZuopinTabAty activity;

    ReloadRunnable(ZuopinTabAty activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		activity.adapter.loadSongs(null, activity.userId, 0);
		activity.lastRefreshTime = SystemClock.uptimeMillis();
	}
}
