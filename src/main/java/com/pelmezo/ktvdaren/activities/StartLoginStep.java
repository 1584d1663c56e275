/*
 * Login step of start-up, with id 0. With no stored user it completes at once. A valid session is
 * reused and refreshed. Otherwise a stored non-empty password starts a login flow, whose callbacks
 * complete the step.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.LoginFlow;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.loader.LoadingTarget;

class StartLoginStep extends LoadingTarget {
	LoginFlow loginTask;
	final StartActivity activity;

	StartLoginStep(StartActivity activity) {
		this.activity = activity;
	}

	/**
	 * Every branch must end in updateStatus(2), directly or through the login callback, or startup
	 * never finishes.
	 */
	@Override
	public void start() {
		UserInfoEntity entity = AccountManager.getInstance()
				.getCurrentUser(activity);
		if (entity == null) {
			updateStatus(2);
		} else {
			if (entity.isSessionInfoValid()) {
				// Recording starts before the session refresh and the account-changed broadcast
				// with code 0.
				activity.startRecording(entity.getUsername());

				AccountManager.getInstance().refreshSession(activity);
				AccountManager.sendAccountChangedBroadcast(0);
				updateStatus(2);
			} else {
				String rawPasswd = entity.getPwd();
				if (!TextUtils.isEmpty(rawPasswd)) {
					loginTask = new StartSsoLoginTask(this,
							entity.getUsername(), rawPasswd);
					loginTask.startLogin();
				} else {
					updateStatus(2);
				}
			}
		}
	}

	@Override
	public int generateId() {
		return 0;
	}

	@Override
	public void cancel() {
		// loginTask is set only when a password login began, so cancel does nothing in the other
		// branches.
		if (loginTask != null) {
			loginTask.cancel();
		}
	}
}
