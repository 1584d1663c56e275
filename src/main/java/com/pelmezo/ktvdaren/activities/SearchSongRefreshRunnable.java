/*
 * Reloads the search results for the current keyword with request type 0, which
 * SearchSongResponseHandler handles by replacing the list.
 */
package com.pelmezo.ktvdaren.activities;

class SearchSongRefreshRunnable implements Runnable {

	final SearchSongActivity activity;

	SearchSongRefreshRunnable(SearchSongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.songAdapter.loadSearchPage(null, 0,activity.keyword);
	}
}
