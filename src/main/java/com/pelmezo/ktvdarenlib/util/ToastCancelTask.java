/*
 * Holds no state, so one instance can be posted any number of times; run only forwards to
 * ToastUtils.cancelNow.
 */
package com.pelmezo.ktvdarenlib.util;

/**
 * Cancels the shown toast on the main thread for a call of ToastUtils.cancel from another thread.
 */
final class ToastCancelTask implements Runnable {
	@Override
	public void run() {
		ToastUtils.cancelNow();
	}
}
