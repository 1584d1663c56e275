/*
 * Calls onRefreshComplete on the activity's list, reaching the activity through the
 * LoadDataRunnable that created it.
 */
package com.pelmezo.ktvdaren.activities.family;

class ListRefreshRunnable implements Runnable
{

	final LoadDataRunnable parent;

	ListRefreshRunnable(LoadDataRunnable parent)
	{
		this.parent = parent;
	}

	@Override
	public void run()
	{
		parent.activity.listView.onRefreshComplete();
	}

}
