/*
 * Resets the room header's background; it is posted to the main handler when the image list is
 * empty.
 */
package com.pelmezo.ktvdaren.model.live;

class LiveRoomTopRefreshRunnable implements Runnable {

	final LiveRoomTopRotateRunnable rotateRunnable;
	
	LiveRoomTopRefreshRunnable(LiveRoomTopRotateRunnable runnable) {
		rotateRunnable = runnable;
	}
	
	@Override
	public void run() {
		rotateRunnable.roomTopView.resetBackground();
	}

}
