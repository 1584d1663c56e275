/*
 * A completion callback for a badge list refresh that ends the list view's refresh state through
 * onRefreshComplete.
 */
package com.pelmezo.ktvdaren.activities;

class NewBadgesCallbackRunnable implements Runnable
{
	final NewBadgesRefreshRunnable refreshRunnable;

	NewBadgesCallbackRunnable(final NewBadgesRefreshRunnable refreshRunnable)
	{
		this.refreshRunnable = refreshRunnable;
	}

	@Override
	public void run()
	{
		refreshRunnable.activity.listView.onRefreshComplete();
	}
}
