/*
 * Close button for the birthday dialog: clears the activity's dialogShowing flag, then dismisses
 * the activity's dialog.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class BirthdayDialogCloseListener implements View.OnClickListener {
	final UserInfoSettingAty activity;

	BirthdayDialogCloseListener(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void onClick(View view) {
		this.activity.dialogShowing = false;
		this.activity.dialog.dismiss();
	}
}
