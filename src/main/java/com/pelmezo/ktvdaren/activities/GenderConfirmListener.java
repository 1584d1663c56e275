/*
 * Confirms the gender dialog: the checked state of the given button picks which of the two gender
 * labels is shown, and that trimmed label is submitted as update type 2.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.RadioButton;

class GenderConfirmListener implements View.OnClickListener {
	final UserInfoSettingAty activity;
	final RadioButton checkedButton;

	GenderConfirmListener(UserInfoSettingAty aty, RadioButton button) {
		this.activity = aty;
		this.checkedButton = button;
	}

	@Override
	public void onClick(View v) {
		if (this.checkedButton.isChecked())
			this.activity.sexText.setText("男");
		else {
			this.activity.sexText.setText("女");
		}
		this.activity.dialogShowing = false;
		this.activity.updateUserInfo(2, this.activity.sexText.getText().toString().trim(),
				"0", "0");
	}
}
