/*
 * Close button for the gender dialog: clears dialogShowing first, then dismisses the activity's
 * dialog.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class GenderDialogCloseListener implements View.OnClickListener {
	final UserInfoSettingAty activity;

	GenderDialogCloseListener(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void onClick(View v) {
		this.activity.dialogShowing = false;
		this.activity.dialog.dismiss();
	}
}
