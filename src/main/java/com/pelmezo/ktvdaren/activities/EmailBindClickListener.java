/*
 * Checks the typed email: empty or malformed input shows a toast, and a valid address closes the
 * activity's confirm dialog and starts binding it to the current user.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class EmailBindClickListener implements View.OnClickListener {
	final AccountSecureSettingsAty activity;
	final EditText emailInput;
	
	EmailBindClickListener(AccountSecureSettingsAty activity, EditText emailInput) {
		this.activity = activity;
		this.emailInput = emailInput;
	}

	@Override
	public void onClick(View v) {
		String email = emailInput.getText().toString();
		if (TextUtils.isEmpty(email)) {
            activity.showToast("请输入邮箱地址!");
        } else {
        	if (email.matches("^[a-zA-Z0-9][a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9]+\\.[a-zA-Z\\.]+")) {
    			activity.confirmDialog.dismiss();
    			AccountSecureSettingsAty.bindEmail(activity, activity.userInfo.getUserid(), email, activity.userInfo.getUsername());
        	} else {
        		ToastUtils.showShort(activity, "输入邮箱格式不正确.");
        	}
        }
	}
	
}
