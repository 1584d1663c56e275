/*
 * Picks the background step from the size of imgsUrlList and posts it to the main handler: one url
 * shows that image, zero resets the background, and more than one rotates to the next image. A
 * null list posts nothing.
 */
package com.pelmezo.ktvdaren.model.live;

class LiveRoomTopRotateRunnable implements Runnable {

	final LiveRoomTopView roomTopView;
	
	LiveRoomTopRotateRunnable(LiveRoomTopView view) {
		roomTopView = view;
	}
	
	@Override
	public void run() {
		if (roomTopView.imgsUrlList != null && roomTopView.imgsUrlList.size() == 1) {
			roomTopView.mainHandler.post(new LiveRoomTopSingleImageRunnable(this));
		} else if (roomTopView.imgsUrlList != null && roomTopView.imgsUrlList.size() == 0) {
			roomTopView.mainHandler.post(new LiveRoomTopRefreshRunnable(this));
		} else if (roomTopView.imgsUrlList != null && roomTopView.imgsUrlList.size() > 1) {
			roomTopView.mainHandler.post(new LiveRoomTopNextImageRunnable(this));
		}
	}

}
