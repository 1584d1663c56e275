/*
 * Posted by CommonPopupWindow.showNow when it is called off the main thread; it centres the popup
 * over the activity's decor view and needs an Activity context.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Activity;
import android.view.Gravity;

/**
 * CommonPopupWindow对象的主线程调用显示类
 */
class ShowPopupRunnable implements Runnable {
	final CommonPopupWindow owner;

	ShowPopupRunnable(CommonPopupWindow owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.context != null) {
			this.owner.popupWindow.showAtLocation(((Activity) this.owner.context).getWindow().getDecorView(), Gravity.CENTER, 0, 0); // 需要制定Gravity
		}
	}
}
