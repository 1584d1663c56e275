/*
 * Runs CommonPopupWindow.tryDismiss on the main thread after scheduleTryDismiss posts it from
 * another thread.
 */
package com.pelmezo.ktvdaren.popup;

/**
 * CommonPopupWindow对象的主线程请求关闭类
 */
class TryDismissRunnable implements Runnable {
	final CommonPopupWindow owner;

	TryDismissRunnable(CommonPopupWindow owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.tryDismiss();
	}
}
