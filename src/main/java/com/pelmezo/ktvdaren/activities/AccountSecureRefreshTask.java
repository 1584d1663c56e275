/*
 * Runnable that asks the secure-settings activity to refresh secure info for its current user's
 * id.
 */
package com.pelmezo.ktvdaren.activities;

class AccountSecureRefreshTask implements Runnable {
	final AccountSecureSettingsAty activity;

	AccountSecureRefreshTask(AccountSecureSettingsAty activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshSecureInfo(activity.userInfo.getUserid());
	}
}
