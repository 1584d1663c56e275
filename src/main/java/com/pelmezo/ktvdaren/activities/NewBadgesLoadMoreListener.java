/*
 * A click handler for the badges list footer. When the footer status is 2 or 3 and its bottom
 * reaches the list's height, it shows loading and asks the adapter for the next page in mode 1.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class NewBadgesLoadMoreListener implements View.OnClickListener
{
	final NewBadgesAty activity;

	NewBadgesLoadMoreListener(final NewBadgesAty activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		final ListFooterLoadView loadMoreView = (ListFooterLoadView) v;
		final int status = loadMoreView.getStatus();
		if ((status == 2 || status == 3)
				&& loadMoreView.getBottom() >= activity.listView.getHeight()) {
			// 还原为正在加载状态
			loadMoreView.showLoading();
			// 加载更多
			activity.adapter.loadPage(null, 1);
		}
	}
}
