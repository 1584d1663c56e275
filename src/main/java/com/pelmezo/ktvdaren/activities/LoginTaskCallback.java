/*
 * Drives a username and password login for the login screen. It shows a progress dialog before the
 * request and dismisses it on either outcome. A failure toasts its message when there is one. A
 * success toasts a greeting built from the user's nickname, sets RESULT_OK only when the screen's
 * login mode is 1, and then closes the screen.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.LoginFlow;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;

class LoginTaskCallback extends LoginFlow {
	
	final LoginEntryActivity activity;
	
	
	LoginTaskCallback(LoginEntryActivity activity, String username, String password) {
		super(username, password);
		this.activity = activity;
	}

	@Override
	protected void beforeLogin() {
		activity.showProgress("正在为您登录...");
		
	};
	
	@Override
	protected void onLoginFailure(String msg, String dbg, int err) {
		activity.dismissProgress();
		if (null != msg) {
			activity.showToast(msg);
		}
		
	}
	
	@Override
	protected void onLoginSuccess(LoginResultEntity obj) {
		activity.dismissProgress();
		String msg = AccountManager.getGreeting(false, obj
				.usernick);
		activity.showToast(msg);
		switch (activity.loginMode) {
		case 1:
			activity.setResult(Activity.RESULT_OK);
			break;
		}
		activity.finish();
	};
	
}
