/*
 * Reloads the first badge page in mode 0 with no completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class NewBadgesReloadRunnable implements Runnable
{
	final NewBadgesAty activity;

	NewBadgesReloadRunnable(final NewBadgesAty activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.adapter.loadPage(null, 0);
	}
}
