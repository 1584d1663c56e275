/*
 * Loading step with id 2 that starts a StartDetectionTask on the default AsyncTask executor and
 * keeps it so that cancel can stop it.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.loader.LoadingTarget;

/**
 * Start step 2: uploads pending delay detections and refreshes the average recording delay in the
 * background (StartDetectionTask), which completes the step when it is done.
 */
class StartUpdateStep extends LoadingTarget {
	final StartActivity activity;
	StartDetectionTask detectionTask;

	StartUpdateStep(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void start() {
		detectionTask = new StartDetectionTask(this);
		detectionTask.execute();
	}

	@Override
	public int generateId() {
		return 2;
	}

	@Override
	public void cancel() {
		if (detectionTask != null) {
			// cancel(false) lets work already running finish, and the status is updated even when
			// start never ran.
			detectionTask.cancel(false);
		}
		updateStatus(3);
	}
}
