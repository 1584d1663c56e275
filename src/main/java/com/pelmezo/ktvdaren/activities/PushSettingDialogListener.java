/*
 * Routes the two buttons of the password-confirm dialog back to the push settings screen. The
 * positive button saves the settings, and the negative one closes the screen without saving.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

/**
 * Listener for ConfirmPwDialog.
 * 
 */
/* package */class PushSettingDialogListener implements ConfirmPwDialog.ConfirmPwListener {

	final PushSettingAty activity;

	PushSettingDialogListener(final PushSettingAty activity) {
		this.activity = activity;
	}

	@Override
	public void onPositiveClick(ConfirmPwDialog dialog) {
		activity.saveSettings();
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog) {
		activity.closeActivity();
	}

}
