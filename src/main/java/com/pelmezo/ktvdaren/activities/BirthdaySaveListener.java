/*
 * Builds the birthday text from the months entry at yearIndex plus zero-padded monthIndex and
 * dayIndex, shows it, records the hide-year radio state and submits it as update type 3.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class BirthdaySaveListener implements View.OnClickListener {
	final UserInfoSettingAty activity;
	final String[] months;

	BirthdaySaveListener(UserInfoSettingAty aty, String[] months) {
		this.activity = aty;
		this.months = months;
	}

	public void onClick(View view) {
		// single-digit month and day are padded with a leading zero
		String birthdayText = this.months[this.activity.yearIndex] + "-"
				+ ((this.activity.monthIndex + "").length() == 1
						? "0" + this.activity.monthIndex
						: this.activity.monthIndex)
				+ "-"
				+ ((this.activity.dayIndex + "").length() == 1
						? "0" + this.activity.dayIndex
						: this.activity.dayIndex);

		// monthIndex and dayIndex are used as the numbers themselves, so 3 and 7 give "...-03-07"
		// while 12 stays "12".
		this.activity.birthdayText.setText(birthdayText);
		this.activity.hideYear = this.activity.hideYearRadio.isChecked();
		this.activity.dialogShowing = false;
		// The fourth argument carries hideYear as "1" or "0".
		this.activity.updateUserInfo(3, this.activity.birthdayText.getText().toString(),
				"0", this.activity.hideYear ? "1" : "0");
	}
}
