package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

/**
 * Confirm-dialog listener that resends a verification mail to the address already bound.
 */
class BindEmailVerifyCallback implements
		ConfirmPwDialog.ConfirmPwListener {
	
	final AccountSecureSettingsAty activity;
	
	BindEmailVerifyCallback(AccountSecureSettingsAty activity) {
		this.activity = activity;
	}

	@Override
	public void onPositiveClick(ConfirmPwDialog dialog) {
		// Type 2 is passed through unchanged to sendVerifyEmail; the address comes from
		// secureData, not from user input.
		AccountSecureSettingsAty.sendVerifyEmail(activity, activity.userInfo.getUserid(), 2, activity.secureData.getBindemail(), activity.userInfo.getUsername());
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog) {
	}
};
