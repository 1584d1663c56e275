/*
 * Timer task that re-enters CommonPopupWindow.dismiss with the saved result code once the minimum
 * display time has passed.
 */
package com.pelmezo.ktvdaren.popup;

import java.util.TimerTask;

class DelayedDismissTask extends TimerTask {
	final CommonPopupWindow owner;
	final int resultCode;

	DelayedDismissTask(CommonPopupWindow owner, int resultCode) {
		this.owner = owner;
		this.resultCode = resultCode;
	}

	@Override
	public void run() {
		this.owner.dismiss(this.resultCode);
	}
}
