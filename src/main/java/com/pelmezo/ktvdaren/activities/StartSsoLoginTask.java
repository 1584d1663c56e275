/*
 * Login flow used by the start-up login step. Failure is logged; success starts recording for the
 * user and shows a greeting toast. Both paths report status 2, so the step completes either way.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.LoginFlow;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class StartSsoLoginTask extends LoginFlow {
	final StartLoginStep parent;

	StartSsoLoginTask(StartLoginStep parent, String username, String password) {
		super(username, password);
		this.parent = parent;
	}

	@Override
	protected void beforeLogin() {

	}

	@Override
	protected void onLoginFailure(String method, String message, int code) {
		Logger2.d(parent.activity.logTag, "ssllogin failed " + message);
		parent.updateStatus(2);
	}

	@Override
	protected void onLoginSuccess(LoginResultEntity entity) {
		parent.activity.startRecording(entity.username);
		ToastUtils.showShort(
				parent.activity,
				AccountManager.getGreeting(false, entity.usernick));

		parent.updateStatus(2);
	}

}
