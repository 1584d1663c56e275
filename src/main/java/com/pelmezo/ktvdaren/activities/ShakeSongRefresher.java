/*
 * Runnable that asks the shake-song activity to redraw its song page.
 */
package com.pelmezo.ktvdaren.activities;

class ShakeSongRefresher implements Runnable {
	final ShakeSongActivity activity;

	ShakeSongRefresher(ShakeSongActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.showSongPage();
	}
}
