/*
 * Resets the activity's dialogShowing flag whenever the gender dialog is dismissed, by any means.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.DialogInterface;

class GenderDialogDismissListener implements DialogInterface.OnDismissListener {
	final UserInfoSettingAty activity;

	GenderDialogDismissListener(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.activity.dialogShowing = false;
	}
}
