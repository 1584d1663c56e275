package com.pelmezo.ktvdaren.box;

/**
 * Reloads page 0 of the artist's songs with no finish callback, so no refresh animation is ended.
 */
class ArtistSongReloadRunnable implements Runnable{
	final ThunderBoxLKArtistSongActivity activity;
	
	ArtistSongReloadRunnable(ThunderBoxLKArtistSongActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		ThunderBoxLKArtistSongActivity.requestSongs(activity, null, 0);
	}
}
