/*
 * Flips the hide-year radio button between checked and unchecked on each click of the view this
 * listener is attached to.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class CheckBoxToggleListener implements View.OnClickListener {
	final UserInfoSettingAty activity;

	CheckBoxToggleListener(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void onClick(View v) {
		if (this.activity.hideYearRadio.isChecked())
			this.activity.hideYearRadio.setChecked(false);
		else
			this.activity.hideYearRadio.setChecked(true);
	}
}
