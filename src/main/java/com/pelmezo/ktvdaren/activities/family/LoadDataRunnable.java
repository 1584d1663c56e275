/*
 * Reloads the first page (mode 0) from the search adapter when currentMode is 3, otherwise from
 * the album adapter, passing a ListRefreshRunnable to end the list refresh.
 */
package com.pelmezo.ktvdaren.activities.family;

class LoadDataRunnable implements Runnable
{

	final FamilyAlbumActivity activity;

	LoadDataRunnable(FamilyAlbumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// 收集完数据之后刷新表格
		ListRefreshRunnable callback = new ListRefreshRunnable(this);

		if (activity.currentMode == 3)
		{
			activity.searchAdapter.loadSearchPage(callback, 0);
		}
		else
		{
			activity.albumAdapter.loadAlbumPage(callback, 0);
		}

	}

}
