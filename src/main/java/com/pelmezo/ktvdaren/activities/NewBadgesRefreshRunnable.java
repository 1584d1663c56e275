/*
 * A pull-to-refresh task that reloads the first badge page and passes a NewBadgesCallbackRunnable
 * to end the refresh.
 */
package com.pelmezo.ktvdaren.activities;

class NewBadgesRefreshRunnable implements Runnable
{
	final NewBadgesAty activity;

	NewBadgesRefreshRunnable(final NewBadgesAty activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Runnable onFinish = new NewBadgesCallbackRunnable(this);
		activity.adapter.loadPage(onFinish, 0);
	}
}
