/*
 * Clears dialogShowing on every dismissal of the signature dialog, including back-key and
 * outside-touch dismissals.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.DialogInterface;

class SignatureDialogDismissListener implements DialogInterface.OnDismissListener {
	final UserInfoSettingAty activity;

	SignatureDialogDismissListener(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.activity.dialogShowing = false;
	}
}
