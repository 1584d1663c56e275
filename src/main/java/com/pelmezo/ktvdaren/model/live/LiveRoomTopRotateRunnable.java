package com.pelmezo.ktvdaren.model.live;

class LiveRoomTopRotateRunnable implements Runnable {

	final LiveRoomTopView roomTopView;
	
	LiveRoomTopRotateRunnable(LiveRoomTopView view) {
		roomTopView = view;
	}
	
	@Override
	public void run() {
		// Chooses the action by cover count: 1 shows a fixed image, 0 resets the background, and
		// more than 1 steps to the next cover.
		if (roomTopView.imageUrls != null && roomTopView.imageUrls.size() == 1) {
			roomTopView.handler.post(new LiveRoomTopSingleImageRunnable(this));
		} else if (roomTopView.imageUrls != null && roomTopView.imageUrls.size() == 0) {
			roomTopView.handler.post(new LiveRoomTopRefreshRunnable(this));
		} else if (roomTopView.imageUrls != null && roomTopView.imageUrls.size() > 1) {
			roomTopView.handler.post(new LiveRoomTopNextImageRunnable(this));
		}
	}

}
