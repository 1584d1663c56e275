package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.LoginFlow;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.task.Step;

class StartLoginStep extends Step {
	LoginFlow loginTask;
	final StartActivity activity;

	StartLoginStep(StartActivity activity) {
		this.activity = activity;
	}

	/**
	 * Every branch must end in setStatus(2), directly or through the login callback, or startup
	 * never finishes.
	 */
	@Override
	public void execute() {
		UserInfoEntity entity = AccountManager.getInstance()
				.getCurrentUser(activity);
		if (entity == null) {
			setStatus(2);
		} else {
			// A valid session is refreshed in place, with no password login.
			if (entity.isSessionInfoValid()) {
				activity.addUserToHistory(entity.getUsername());

				AccountManager.getInstance().refreshSession(activity);
				AccountManager.sendAccountChangedBroadcast(0);
				setStatus(2);
			} else {
				String rawPasswd = entity.getPwd();
				// Without a stored password, no login is tried and the step just completes.
				if (!TextUtils.isEmpty(rawPasswd)) {
					loginTask = new StartSsoLoginTask(this,
							entity.getUsername(), rawPasswd);
					loginTask.startLogin();
				} else {
					setStatus(2);
				}
			}
		}
	}

	@Override
	public int getStepId() {
		return 0;
	}

	@Override
	public void cancel() {
		if (loginTask != null) {
			loginTask.cancel();
		}
	}
}
