/*
 * Saves the signature when its text is non-null and at most thirty characters, showing it trimmed
 * and sending it as update type 4; otherwise only a length toast appears.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class SignatureSaveListener implements View.OnClickListener {
	final UserInfoSettingAty activity;

	SignatureSaveListener(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void onClick(View v) {
		// The limit counts untrimmed text, so 28 characters plus 3 trailing spaces are rejected.
		if ((this.activity.signatureEdit.getText() == null)
				|| (this.activity.signatureEdit.getText().toString().length() > 30))
			ToastUtils.showShort(this.activity, "个性签名不能超过30个字符.");
		else {
			this.activity.signatureText.setText(this.activity.signatureEdit
					.getText().toString().trim());
			this.activity.dialogShowing = false;
			this.activity.updateUserInfo(4, this.activity.signatureText.getText()
					.toString(), "0", "0");
		}
	}
}
