package com.pelmezo.ktvdaren.box;

/**
 * Reloads the song list without a finish callback.
 */
class DiangeReloadRunnable implements Runnable{

	final ThunderBoxLKDiangeTabActivity activity;
	
	DiangeReloadRunnable(ThunderBoxLKDiangeTabActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		ThunderBoxLKDiangeTabActivity.requestSongs(activity, null);
	}
}
