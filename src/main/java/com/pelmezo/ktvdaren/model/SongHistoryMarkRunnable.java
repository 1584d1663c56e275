/*
 * Sets the song-history item view's operationEnabled flag back to true when run.
 */
package com.pelmezo.ktvdaren.model;

class SongHistoryMarkRunnable implements Runnable {
	final SongHistoryNewItemView itemView;
	
	SongHistoryMarkRunnable(SongHistoryNewItemView me) {
		this.itemView = me;
	}
	
	@Override
	public void run() {
		itemView.operationEnabled = true;
	}
}
