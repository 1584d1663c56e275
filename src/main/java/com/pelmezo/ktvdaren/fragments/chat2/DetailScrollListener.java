/*
 * Maps a vertical scroll change to a direction code and passes it to the private chat fragment.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import com.pelmezo.ktvdaren.model.PullToRefreshListView;

class DetailScrollListener implements PullToRefreshListView.ScrollDirectionListener {
	
	final LivePrivateChatFragment owner;
	
	DetailScrollListener(LivePrivateChatFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Direction is 2 when t shrank, for example from 120 to 80, and 1 otherwise, including
		// when t is unchanged.
		int direction = t < oldt ? 2 : 1;
        owner.sendHandlerMessage(direction);
	}

}
