package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.PullnReleaseContainer;

/**
 * Both pull edges report closed while the activity is playing, and open otherwise.
 */
class SearchSongPullModeProvider implements PullnReleaseContainer.MenuStatusListener{
	final SearchSongActivity activity;
	
	SearchSongPullModeProvider(SearchSongActivity act) {
		activity = act;
	}
	
	@Override
	public int getTopStatus() {
		return activity.isPlaying()? PullnReleaseContainer.MENU_CLOSED : PullnReleaseContainer.MENU_OPENED;
	}


	@Override
	public int getBottomStatus() {
		return activity.isPlaying()? PullnReleaseContainer.MENU_CLOSED : PullnReleaseContainer.MENU_OPENED;
	}
	
	
}
