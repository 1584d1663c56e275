/*
 * Click handler for the works list footer that shows the loading state and requests another load
 * for the activity's user with mode 1. It reacts only for footer status 2 or 3, and only once the
 * footer's bottom reaches the container's height.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class SelectZuopinFooterClickListener implements View.OnClickListener {

	final SelectZuopinAty activity;

	SelectZuopinFooterClickListener(SelectZuopinAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView footer = (ListFooterLoadView) v;
		int status = footer.getStatus();

		if ((status == 2 || status == 3)
				&& footer.getBottom() >= activity.container.getHeight()) {
			footer.showLoading();
			activity.songAdapter.loadSongs(null, activity.userId, 1, true);
		}
	}
}
