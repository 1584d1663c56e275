/*
 * A click handler for the search list footer. If the footer is not already loading, it shows the
 * loading state and asks the search adapter for a further page in mode 1, which appends results.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class FriendsSearchLoadMoreListener implements View.OnClickListener
{
	final MyFriendsSearchActivity activity;

	FriendsSearchLoadMoreListener(final MyFriendsSearchActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		final ListFooterLoadView loadMoreView = (ListFooterLoadView) v;
		if (!loadMoreView.isLoading())
		{
			// 还原为正在加载状态
			loadMoreView.showLoading();
			// 加载更多
			activity.searchAdapter.loadPage(null, 1);
		}
	}
}
