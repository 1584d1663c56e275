/*
 * Runs the automatic login that follows a successful registration. A progress dialog opens before
 * the request, and both outcomes dismiss it. On failure, the text passed as pw is toasted when it
 * is not null. On success, the user is sent to the user-info setup screen and this registration
 * screen closes.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.Intent;

import com.pelmezo.ktvdarenlib.accounts.LoginFlow;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;

class RegisterLoginCallback extends LoginFlow {
	final RegisterActivity activity;

	RegisterLoginCallback(RegisterActivity activity, String name, String pw) {
		super(name, pw);
		this.activity = activity;
	}

	@Override
	protected void beforeLogin() {
		activity.showProgressDialog("注册成功 正在登录...", true);
	}

	@Override
	protected void onLoginFailure(String pw, String account, int error) {
		activity.dismissProgress();
		if (pw != null)
			activity.showToast(pw);
	}

	@Override
	protected void onLoginSuccess(LoginResultEntity result) {
		activity.dismissProgress();
		Intent intent = new Intent(activity, UserInfoSettingAty.class);
		activity.startActivity(intent);
		// Tells the caller registration and login both succeeded before this screen closes.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
