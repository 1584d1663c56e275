/*
 * Validates the trimmed nickname before saving: over ten characters, empty, or containing a space
 * each produce a toast and stop; otherwise the label is updated and the text is sent as update
 * type 0.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.EditText;

import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class NicknameSaveListener implements View.OnClickListener {
	final UserInfoSettingAty activity;
	final EditText nicknameField;

	NicknameSaveListener(UserInfoSettingAty aty, EditText text) {
		this.activity = aty;
		this.nicknameField = text;
	}

	@Override
	public void onClick(View v) {
		// Every check uses the trimmed text, so "  abc  " passes as "abc" while "a b" fails on the
		// space check; length counts UTF-16 chars.
		if (this.nicknameField.getText().toString().trim().length() > 10)
			ToastUtils.showShort(this.activity, "昵称不能超过10个字符.");
		else if (this.nicknameField.getText().toString().trim().equals(""))
			ToastUtils.showShort(this.activity, "昵称不能为空或空格");
		else if ((this.nicknameField.getText().toString().trim().contains(" "))
				|| (this.nicknameField.getText().toString().trim()
						.contains(" ")))
			ToastUtils.showShort(this.activity, "昵称不能含有空格");
		else {
			this.activity.nicknameText.setText(this.nicknameField.getText()
					.toString().trim());
			Logger2.log("hi!!",
					"userNick1"
							+ this.nicknameField.getText().toString().trim());
			this.activity.dialogShowing = false;
			this.activity.updateUserInfo(0, this.nicknameField.getText().toString()
					.trim(), "0", "0");
		}
	}
}
