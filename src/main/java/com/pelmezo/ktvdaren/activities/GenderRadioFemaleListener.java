/*
 * Makes the two given radio buttons act as a pair on click: the first is unchecked and the second
 * checked, whatever their prior state.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.RadioButton;

class GenderRadioFemaleListener implements View.OnClickListener {
	final UserInfoSettingAty activity;
	final RadioButton firstButton;
	final RadioButton secondButton;

	GenderRadioFemaleListener(UserInfoSettingAty aty, RadioButton first,
			RadioButton second) {
		this.activity = aty;
		this.firstButton = first;
		this.secondButton = second;
	}

	@Override
	public void onClick(View v) {
		this.firstButton.setChecked(false);
		this.secondButton.setChecked(true);
	}
}
