/*
 * Start-up task that reports status 1 and loads the download manager's tasks in doInBackground. It
 * reports status 2 to the service step from onPostExecute.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;

class StartInitAsyncTask extends CompatAsyncTask {
	final StartServiceStep parent;

	StartInitAsyncTask(StartServiceStep parent) {
		this.parent = parent;
	}

	@Override
	protected Object doInBackground(Object... params) {
		this.parent.updateStatus(1);
		AccompanyDownloadManager.getInstance().loadTasks();
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		this.parent.updateStatus(2);
	}
}
