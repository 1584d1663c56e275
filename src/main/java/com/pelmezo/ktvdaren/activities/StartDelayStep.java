/*
 * Start-up step with id 3. It waits displayTime seconds on the main looper and then reports status
 * 2. Cancelling removes the pending runnable and reports status 3 instead.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdarenlib.loader.LoadingTarget;
import com.pelmezo.ktvdarenlib.util.Logger2;

class StartDelayStep extends LoadingTarget {
	Handler handler;
	Runnable delayRunnable;
	final StartActivity activity;

	StartDelayStep(StartActivity activity) {
		this.handler = new Handler(Looper.getMainLooper());
		this.delayRunnable = new StartDelayRunnable(this);
		this.activity = activity;
	}

	@Override
	public void start() {
		// displayTime is in seconds, so a value of 3 gives a 3000 ms delay.
		handler.postDelayed(delayRunnable, activity.displayTime * 1000);
	}

	@Override
	public int generateId() {
		return 3;
	}

	@Override
	public void cancel() {
		Logger2.d(activity.logTag, "延时三秒急停");
		handler.removeCallbacks(delayRunnable);
		updateStatus(3);
	}
}
