/*
 * Checking selectRb before unchecking otherRb leaves the pair with exactly one button checked
 * after every click. Clicking the already selected button changes nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.RadioButton;

/**
 * 选中一个单选按钮并取消另一个
 */
class SelectRadioOnClickListener implements View.OnClickListener {
    final UserInfoSettingAty settingsActivity;
    final RadioButton selectRb;
    final RadioButton otherRb;

    SelectRadioOnClickListener(UserInfoSettingAty settingsActivity, RadioButton selectRb, RadioButton otherRb) {
        this.settingsActivity = settingsActivity;
        this.selectRb = selectRb;
        this.otherRb = otherRb;
    }

    @Override
    public void onClick(View view) {
        selectRb.setChecked(true);
        otherRb.setChecked(false);
    }
}
