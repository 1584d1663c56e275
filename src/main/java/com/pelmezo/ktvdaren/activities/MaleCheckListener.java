/*
 * On click, checks the male radio button and unchecks the female one, the counterpart of the
 * listener that selects the second button of the pair.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.RadioButton;

class MaleCheckListener implements View.OnClickListener {
	final UserInfoSettingAty activity;
	final RadioButton maleButton;
	final RadioButton femaleButton;

	MaleCheckListener(UserInfoSettingAty aty, RadioButton male,
			RadioButton female) {
		this.activity = aty;
		this.maleButton = male;
		this.femaleButton = female;
	}

	@Override
	public void onClick(View v) {
		this.maleButton.setChecked(true);
		this.femaleButton.setChecked(false);
	}
}
