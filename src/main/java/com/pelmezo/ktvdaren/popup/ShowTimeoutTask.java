/*
 * First auto-close task scheduled by showFor; it hands control to scheduleTryDismiss, which checks
 * the minimum display time.
 */
package com.pelmezo.ktvdaren.popup;

import java.util.TimerTask;

/**
 * CommonPopupWindow对象的定时请求关闭类
 */
class ShowTimeoutTask extends TimerTask {
	final CommonPopupWindow owner;

	ShowTimeoutTask(CommonPopupWindow owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.scheduleTryDismiss();
	}
}
