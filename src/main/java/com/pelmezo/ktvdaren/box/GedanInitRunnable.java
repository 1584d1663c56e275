package com.pelmezo.ktvdaren.box;

import android.os.SystemClock;

/**
 * Initial load with no finish callback; records the time so later refreshes can be measured from
 * it.
 */
class GedanInitRunnable implements Runnable{

	final ThunderBoxGedanActivity activity;
	
	GedanInitRunnable(ThunderBoxGedanActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.songAdapter.loadSongs(null,activity.userId,0);
		activity.lastRefreshTime = SystemClock.uptimeMillis();
	}

}
