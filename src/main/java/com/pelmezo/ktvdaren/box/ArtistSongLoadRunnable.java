package com.pelmezo.ktvdaren.box;

/**
 * Pull-to-refresh action: requests page 0 of the artist's songs and ends the refresh when done.
 */
class ArtistSongLoadRunnable implements Runnable{
	final ThunderBoxLKArtistSongActivity activity;
	
	ArtistSongLoadRunnable(ThunderBoxLKArtistSongActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Runnable onFinish = new ArtistSongRefreshRunnable(this);
		ThunderBoxLKArtistSongActivity.requestSongs(activity, onFinish, 0);
	}
}
