/*
 * Main-thread half of CommonPopupWindow.forceDismiss. It cancels any pending timer, reports result
 * 0 to the dispose listener, stops the progress animation and closes the popup, however long it
 * has been shown.
 */
package com.pelmezo.ktvdaren.popup;

import android.util.Log;

class ReleaseRunnable implements Runnable {
	final CommonPopupWindow owner;

	ReleaseRunnable(CommonPopupWindow owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.timer != null) {
			this.owner.timer.cancel();
			this.owner.timer = null;
		}

		if (this.owner.listener != null) {

			Log.d("CommonPopupWindow", "OnDispose 调用");
			this.owner.listener.onDispose(0);
		}
		if (this.owner.progressView != null) {
			this.owner.progressView.clearAnimation();
		}

		if (this.owner.popupWindow != null) {
			if (this.owner.popupWindow.isShowing()) {
				this.owner.popupWindow.dismiss();
			}
			this.owner.popupWindow = null;
		}
	}
}
