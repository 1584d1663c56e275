/*
 * Start-up step with id 1. It runs the download-task loader with executeParallel and starts the
 * download manager's auto-save. It has nothing to cancel.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.loader.LoadingTarget;

class StartServiceStep extends LoadingTarget {
	final StartActivity activity;

	StartServiceStep(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void start() {
		new StartInitAsyncTask(this).executeParallel();
		AccompanyDownloadManager.getInstance().startAutoSave(activity);
	}

	@Override
	public int generateId() {
		return 1;
	}

	@Override
	public void cancel() {

	}
}
