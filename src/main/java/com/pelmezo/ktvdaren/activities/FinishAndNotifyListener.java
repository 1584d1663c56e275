/*
 * When the ConfirmPwDialog's positive button is pressed, this finishes the settings activity held
 * by the listener and then sends empty message 22 to BroadCastServer.handler; the negative button
 * does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.services.BroadCastServer;

class FinishAndNotifyListener implements ConfirmPwDialog.ConfirmPwListener {

	final SettingActivity.ButtonClickListener activity;

	FinishAndNotifyListener(SettingActivity.ButtonClickListener listener) {
		activity = listener;
	}

	@Override
	public void onPositiveClick(ConfirmPwDialog dialog) {
		activity.activity.finish();
		BroadCastServer.handler.sendEmptyMessage(22);
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog) {
	}

}
