/*
 * Loads the new chorus tab in mode 0 and stamps lastRefreshTime with uptimeMillis. That clock
 * excludes deep sleep, so any comparison with this time must also use uptimeMillis.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.SystemClock;

class NewTabDelayedLoadRunnable implements Runnable {
	final ChorusNewTabActivity activity;

	NewTabDelayedLoadRunnable(ChorusNewTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.loadChorusPage(null, 0);
		activity.lastRefreshTime = SystemClock.uptimeMillis();
	}
}
