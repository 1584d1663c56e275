package com.pelmezo.ktvdaren.box;

/**
 * Finish callback that ends the list view's pull-to-refresh state.
 */
class ArtistSongRefreshRunnable implements Runnable{

	final ArtistSongLoadRunnable parent;
	
	ArtistSongRefreshRunnable(ArtistSongLoadRunnable parent){
		this.parent = parent;
	}
	@Override
	public void run() {
		parent.activity.listView.onRefreshComplete();
	}
	
}
