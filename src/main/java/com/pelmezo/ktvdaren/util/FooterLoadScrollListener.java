/*
 * Scroll listener that asks for the next page when a list's footer reaches the bottom edge.
 * onScroll calls tryLoadMore while the footer is attached to the list and the last child reaches
 * the list's height. tryLoadMore fires only from status 0 and shows loading first, so repeated
 * scroll events do not request twice.
 */
package com.pelmezo.ktvdaren.util;

import android.widget.AbsListView;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;

public class FooterLoadScrollListener implements AbsListView.OnScrollListener {

	private ListFooterLoadView footerView;
	private PullToRefreshListView listView;
	private LoadMoreListener loadMoreListener;


	public FooterLoadScrollListener(ListFooterLoadView footerView, PullToRefreshListView listView) {
		super();
		this.footerView = footerView;
		this.listView = listView;
	}

	public static interface LoadMoreListener {
		void onLoadMore();
	}

	public void setLoadMoreListener(LoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void notifyLoadMore() {
		// The listener must be set before the footer can reach the bottom, because it is called
		// here without a null check.
		loadMoreListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void tryLoadMore() {
		// status 0: footer idle
		if (footerView.getStatus() == 0) {
			footerView.showLoading();
			notifyLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (footerView.getParent() == listView && listView.getChildAt(listView.getChildCount()-1).getBottom() >= listView.getHeight()) {
			tryLoadMore();
		} else {
			// Footers left in status 2 or 3 are hidden once the list scrolls away from the bottom.
			if (footerView.getStatus() == 2 || footerView.getStatus() == 3) {
				footerView.hideAll();
			}
		}
	}

}
