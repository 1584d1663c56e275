package com.pelmezo.ktvdaren.box;

/**
 * Pull-to-refresh action: reloads page 0 of the user's song list and ends the refresh animation
 * when done.
 */
class GedanLoadRunnable implements Runnable{
 
	final ThunderBoxGedanActivity activity;
	
	GedanLoadRunnable(ThunderBoxGedanActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		 Runnable loadingDone = new GedanRefreshRunnable(this);
		 activity.songAdapter.loadSongs(loadingDone, activity.userId,0);
	}

}
