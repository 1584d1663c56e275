/*
 * Runs the collected-song sync request on its own thread instead of the caller's.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.favorites.MusicCollectedHelper;

/**
 * Started after an account switch while the box is connected: asks the resident service to sync
 * the new account's collected songs (MusicCollectedHelper.notifySync; nothing happens when the
 * service is not bound).
 */
class FavoriteSongSyncThread extends Thread {

	final MainActivity activity;

	FavoriteSongSyncThread(MainActivity activity) {
		this.activity = activity;
		// A fixed name makes the thread easy to pick out among running threads.
		setName("favorite_song_sync");
	}

	@Override
	public void run() {
		MusicCollectedHelper.notifySync(activity, true);
	}
}
