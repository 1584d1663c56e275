/*
 * Start-up task that runs TDDelayDetector's upload, device-info and average-delay calls in that
 * order in doInBackground. It then reports status 2 to the owning step from onPostExecute.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;

import com.pelmezo.ktvdaren.recording.TDDelayDetector;

class StartDetectionTask extends AsyncTask<Void, Void, Void> {
	final StartUpdateStep parent;

	StartDetectionTask(StartUpdateStep detectionStep) {
		parent = detectionStep;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return runDetection(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		onDetectionDone(result);
	}

	protected Void runDetection(Void... params) {
		TDDelayDetector.uploadPending();
		TDDelayDetector.sendDeviceInfo();
		TDDelayDetector.updateAverageDelay();
		return null;
	}

	protected void onDetectionDone(Void result) {
		parent.updateStatus(2);
	}
}
