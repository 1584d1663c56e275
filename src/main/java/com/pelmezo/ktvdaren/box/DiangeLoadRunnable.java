package com.pelmezo.ktvdaren.box;

/**
 * Pull-to-refresh action for the song list; the finish callback ends the refresh animation.
 */
class DiangeLoadRunnable implements Runnable{

	final ThunderBoxLKDiangeTabActivity activity;
	
	DiangeLoadRunnable(ThunderBoxLKDiangeTabActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Runnable onFinish = new DiangeLoadInnerRunnable(this);
		ThunderBoxLKDiangeTabActivity.requestSongs(activity, onFinish);
	}
	
}
