/*
 * Captures the context, text and duration at construction, so a call made off the main thread can
 * be replayed there later unchanged; run hands all three to ToastUtils.showNow.
 */
package com.pelmezo.ktvdarenlib.util;

import android.content.Context;

/**
 * Shows a toast on the main thread for a call of ToastUtils.show from another thread.
 */
final class ToastShowTask implements Runnable {
	private final Context context;
	private final CharSequence text;
	private final int duration;

	ToastShowTask(Context context, CharSequence text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	@Override
	public void run() {
		ToastUtils.showNow(context, text, duration);
	}
}
