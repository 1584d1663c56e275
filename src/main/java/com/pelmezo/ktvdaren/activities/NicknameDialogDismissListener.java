/*
 * Clears the activity's dialogShowing flag on every dismissal of the nickname dialog, not just on
 * its close button.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.DialogInterface;

class NicknameDialogDismissListener implements DialogInterface.OnDismissListener {
	final UserInfoSettingAty activity;

	NicknameDialogDismissListener(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.activity.dialogShowing = false;
	}
}
