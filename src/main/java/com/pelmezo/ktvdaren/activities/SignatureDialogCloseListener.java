/*
 * Close button for the signature dialog: clears dialogShowing, then dismisses the activity's
 * dialog.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class SignatureDialogCloseListener implements View.OnClickListener {
	final UserInfoSettingAty activity;

	SignatureDialogCloseListener(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void onClick(View v) {
		this.activity.dialogShowing = false;
		this.activity.dialog.dismiss();
	}
}
