/*
 * Start-up runnable that prepares location and account state and loads the app state only if none
 * is held yet. It then decides welcomeShown and registers four loading steps with a new
 * StartTaskListener before starting them all. The listener's onComplete reads welcomeShown to pick
 * the next screen, so that flag must be set before startAll.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

class StartInitTask implements Runnable {
	final StartActivity activity;

	StartInitTask(StartActivity activity) {
		this.activity = activity;
	}

	public void run() {
		LocationHolder.init();

		AccountManager.migrateLegacyAccounts(activity);

		if (LocationHolder.appState == null) {
			LocationHolder.appState = new SharedPrefsConfig(activity).loadAppState();
		}

		activity.welcomeShown = activity.shouldSkipWelcome(LocationHolder.appState);

		activity.downloader = new StartTaskListener(StartInitTask.this);
		activity.downloader.startTask(activity.delayListener);
		activity.downloader.startTask(activity.sessionListener);
		activity.downloader.startTask(activity.configListener);
		activity.downloader.startTask(activity.updateListener);

		activity.downloader.startAll();
	}
}
