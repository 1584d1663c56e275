/*
 * Clears the activity's dialogShowing flag on any dismissal of the dialog it is attached to,
 * including back-key or outside-touch dismissals.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.DialogInterface;

class BirthdayDialogDismissListener implements DialogInterface.OnDismissListener {
	final UserInfoSettingAty activity;

	BirthdayDialogDismissListener(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.activity.dialogShowing = false;
	}
}
