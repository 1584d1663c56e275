package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.task.Step;

class StartServiceStep extends Step {
	final StartActivity activity;

	StartServiceStep(StartActivity activity) {
		this.activity = activity;
	}

	/**
	 * Loads the download tasks in the background and starts autosave at once. The step completes
	 * in onPostExecute.
	 */
	@Override
	public void execute() {
		new StartInitAsyncTask(this).executeParallel();
		AccompanyDownloadManager.getInstance().startAutoSave(activity);
	}

	@Override
	public int getStepId() {
		return 1;
	}

	@Override
	public void cancel() {

	}
}
