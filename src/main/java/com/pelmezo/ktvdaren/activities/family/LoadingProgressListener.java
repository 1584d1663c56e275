/*
 * On the loading view's action, shows loading again and reschedules the activity's refreshTask to
 * run 200 ms later.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdaren.model.LoadingDataProgress;

class LoadingProgressListener implements LoadingDataProgress.LoadingDataActionListener
{

	final FamilyAlbumActivity activity;

	LoadingProgressListener(FamilyAlbumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAction(View v)
	{
		activity.loadingView.showLoading("移动练歌房", 0);
		if (activity.refreshTask != null)
		{
			// Removing first keeps repeated taps from queueing more than one pending refresh.
			activity.handler.removeCallbacks(activity.refreshTask);
			activity.handler.postDelayed(activity.refreshTask, 200L);
		}
	}
}
