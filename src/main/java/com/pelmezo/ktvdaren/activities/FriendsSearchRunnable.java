/*
 * A delayed search task for the friends screen. It cancels pendingTask if one is set and creates
 * the search adapter on first use, with mode 1 or 0 taken from the activity. It then searches the
 * current text in mode 1 or reloads the first page in mode 2; any other mode does nothing here.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ServiceRequest;

class FriendsSearchRunnable implements Runnable
{
	private ServiceRequest.RequestHandle pendingTask;

	final MyFriendsSearchActivity activity;

	FriendsSearchRunnable(final MyFriendsSearchActivity activity)
	{
		this.activity = activity;
		pendingTask = null;
	}

	@Override
	public void run()
	{
		if (pendingTask != null)
		{
			pendingTask.cancel();
		}
		if (activity.searchAdapter == null)
		{
			if (activity.mode == 1)
			{
				activity.searchAdapter = activity.new SearchResultAdapter(1);
			}
			else
			{
				activity.searchAdapter = activity.new SearchResultAdapter(0);
			}
		}
		if (activity.mode == 1)
		{
			activity.searchAdapter.search(activity.searchText);
		}
		else if (activity.mode == 2)
		{
			activity.searchAdapter.loadPage(null, 0);
		}
	}
}
