/*
 * Timer task that runs on the timer's background thread when its delay ends and asks the owning
 * CommonPopupWindow to try closing again.
 */
package com.pelmezo.ktvdaren.popup;

import android.util.Log;

import java.util.TimerTask;

/**
 * CommonPopupWindow对象的定时关闭类
 */
class CloseTimerTask extends TimerTask {
	final CommonPopupWindow owner;

	CloseTimerTask(CommonPopupWindow owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Log.d("CommonPopupWindow", "定时关闭调用");
		this.owner.scheduleTryDismiss();
	}
}
