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
		// Shows the loading view and loads the bind state 500 ms later.
		activity.progressHelper.hideDelayed(500L);
	}
}
