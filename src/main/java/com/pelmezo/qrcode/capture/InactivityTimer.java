/*
 * Keeps one delayed finish posted on the main looper: the constructor posts it, onActivity pushes
 * it back and cancel removes it. Since onActivity removes before it posts, at most one finish is
 * pending at any time.
 */
package com.pelmezo.qrcode.capture;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a scan, so an idle camera does not run on.
 * Every {@link #onActivity()} starts the five minutes again.
 */
public final class InactivityTimer {

	/**
	 * 5 * 60 * 1000 = 300000 ms; the L suffix makes the product a long.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FinishRunnable finisher;

	public InactivityTimer(Activity activity) {
		finisher = new FinishRunnable(activity);
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void cancel() {
		handler.removeCallbacks(finisher);
	}

	static final class FinishRunnable implements Runnable {
		private final Activity activity;

		FinishRunnable(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.finish();
		}
	}
}
