/*
 * Posted to the main thread by CommonPopupWindow.dismiss. It reports the saved result code to the
 * dispose listener, stops the progress animation, then dismisses the popup and clears the owner's
 * reference.
 */
package com.pelmezo.ktvdaren.popup;

/**
 * CommonPopupWindow对象的主线程关闭类
 */
class DismissRunnable implements Runnable {
	final CommonPopupWindow owner;
	final int resultCode;

	DismissRunnable(CommonPopupWindow owner, int resultCode) {
		this.owner = owner;
		this.resultCode = resultCode;
	}

	@Override
	public void run() {

		if (this.owner.listener != null) {
			this.owner.listener.onDispose(resultCode);

		}
		if (this.owner.progressView != null) {
			owner.progressView.clearAnimation();
		}
		if (this.owner.popupWindow != null) {
			this.owner.popupWindow.dismiss();
			this.owner.popupWindow = null;
		}
	}
}
