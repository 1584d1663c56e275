/*
 * Footer click handler: only at footer status 2 does it show loading and request an append page
 * (mode 1), from the search adapter in currentMode 3, otherwise from the album adapter.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class LoadMoreClickListener implements View.OnClickListener
{

	final FamilyAlbumActivity activity;

	LoadMoreClickListener(FamilyAlbumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// The cast assumes the listener is attached to a ListFooterLoadView.
		ListFooterLoadView footerView = (ListFooterLoadView) v;
		if (footerView.getStatus() == 2)
		{
			footerView.showLoading();
			if (activity.currentMode == 3)
				activity.searchAdapter.loadSearchPage(null, 1);
			else
				activity.albumAdapter.loadAlbumPage(null, 1);
		}

	}

}
