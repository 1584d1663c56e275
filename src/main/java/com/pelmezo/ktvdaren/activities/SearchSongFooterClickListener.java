/*
 * Click handler for the search results footer that asks for the next page for the activity's
 * current keyword, using request type 1, which SearchSongResponseHandler handles as an append.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class SearchSongFooterClickListener implements View.OnClickListener {

	final SearchSongActivity activity;

	SearchSongFooterClickListener(SearchSongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView footer = (ListFooterLoadView) v;
		int status = footer.getStatus();
		// Loads only for footer status 2 or 3, and only once the footer's bottom reaches the list
		// container's height. Other clicks are ignored.
		if ((status == 2 || status == 3)
				&& footer.getBottom() >= activity.listContainer.getHeight()) {

			footer.showLoading();
			activity.songAdapter.loadSearchPage(null, 1, activity.keyword);

		}
	}
}
