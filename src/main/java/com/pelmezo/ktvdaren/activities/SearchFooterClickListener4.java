/*
 * A click handler for the friends search footer. When the footer status is 2 or 3 and its bottom
 * reaches the pull container's height, it shows loading and requests a further search page in mode
 * 1.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class SearchFooterClickListener4 implements View.OnClickListener
{
	final MyFriendsSearchActivity activity;

	SearchFooterClickListener4(final MyFriendsSearchActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		final ListFooterLoadView loadMoreView = (ListFooterLoadView) v;
		final int status = loadMoreView.getStatus();
		if ((status == 2 || status == 3)
				&& loadMoreView.getBottom() >= activity.pullContainer.getHeight())
		{
			// 还原为正在加载状态
			loadMoreView.showLoading();
			activity.searchAdapter.loadPage(null, 1);
		}
	}
}
