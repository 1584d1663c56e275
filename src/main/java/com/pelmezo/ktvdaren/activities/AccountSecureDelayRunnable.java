package com.pelmezo.ktvdaren.activities;

class AccountSecureDelayRunnable implements Runnable
{
	final AccountSecureSettingsAty activity;

	AccountSecureDelayRunnable(final AccountSecureSettingsAty activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// Starts a pull-to-refresh animation with a 500 ms delay value passed to autoRefresh.
		activity.refreshView.autoRefresh(500L);
	}
}
