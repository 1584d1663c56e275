/*
 * Reports both the top and bottom pull menus as closed once the activity has loaded, and as opened
 * before that.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.PullnReleaseContainer;

class MedalPullStateProvider implements PullnReleaseContainer.MenuStatusListener {

	final DetailMedalActivity activity;

	MedalPullStateProvider(DetailMedalActivity a) {
		activity = a;
	}

	@Override
	public int getTopStatus() {
		return activity.hasLoaded ? PullnReleaseContainer.MENU_CLOSED
				: PullnReleaseContainer.MENU_OPENED;
	}

	@Override
	public int getBottomStatus() {
		return activity.hasLoaded ? PullnReleaseContainer.MENU_CLOSED
				: PullnReleaseContainer.MENU_OPENED;
	}

}
