/*
 * Runs on the thread started by SelectZuopinAsyncLoader and requests the user's works with mode 0.
 * It passes a callback that notifies the loader's container.
 */
package com.pelmezo.ktvdaren.activities;

class SelectZuopinLoaderTask implements Runnable {

	final SelectZuopinAsyncLoader loader;

	SelectZuopinLoaderTask(SelectZuopinAsyncLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		Runnable callback = new SelectZuopinLoaderCallback(this);
		loader.activity.songAdapter.loadSongs(callback, loader.activity.userId ,0, true);
	}
}
