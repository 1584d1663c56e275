/*
 * Runnable passed to loadSongs by SelectZuopinLoaderTask; running it calls the edge loader's
 * notifyContainer.
 */
package com.pelmezo.ktvdaren.activities;

class SelectZuopinLoaderCallback implements Runnable {

	final SelectZuopinLoaderTask task;

	SelectZuopinLoaderCallback(SelectZuopinLoaderTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.loader.notifyContainer();
	}
}
