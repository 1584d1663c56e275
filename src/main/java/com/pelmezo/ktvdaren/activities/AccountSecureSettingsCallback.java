/*
 * Connects the password confirmation dialog to the account security screen. Confirming starts
 * binding for the stored entity, and cancelling does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;

class AccountSecureSettingsCallback implements ConfirmPwDialog.ConfirmPwListener {

	final AccountSecureSettingsAty activity;

	final UserInfoEntity entity;

	AccountSecureSettingsCallback(AccountSecureSettingsAty activity,
			UserInfoEntity entity) {
		this.activity = activity;
		this.entity = entity;
	}

	@Override
	public void onPositiveClick(ConfirmPwDialog dialog) {
		// bindingTarget is read from the activity at click time rather than captured at
		// construction, so a target changed after the dialog opened is the one used.
		activity.authBinding(entity, activity.bindingTarget);
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog) {

	}
}
