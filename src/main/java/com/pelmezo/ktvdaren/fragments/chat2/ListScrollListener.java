/*
 * Turns a vertical scroll change on the public chat list into direction code 2 when t decreased
 * and 1 otherwise, then posts it to the fragment.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import com.pelmezo.ktvdaren.model.PullToRefreshListView;

class ListScrollListener implements PullToRefreshListView.ScrollDirectionListener {

	final LivePublicChatFragment owner;
	
	ListScrollListener(LivePublicChatFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		int direction = t < oldt ? 2 : 1;
        owner.postMessage(direction);
	}

}
