/*
 * Close button for the nickname dialog: clears dialogShowing, then dismisses the activity's
 * current dialog.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class NicknameDialogCloseListener implements View.OnClickListener {
	final UserInfoSettingAty activity;

	NicknameDialogCloseListener(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void onClick(View v) {
		this.activity.dialogShowing = false;
		this.activity.dialog.dismiss();
	}
}
