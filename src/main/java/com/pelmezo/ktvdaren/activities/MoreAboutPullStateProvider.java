/*
 * Reports the pull container's top and bottom menu states from the activity's loaded flag. Both
 * are MENU_CLOSED once loaded and MENU_OPENED before that.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.PullnReleaseContainer;

class MoreAboutPullStateProvider implements PullnReleaseContainer.MenuStatusListener {

	final NewMoreAboutActivity activity;

	MoreAboutPullStateProvider(NewMoreAboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getTopStatus() {

		return activity.loaded ? PullnReleaseContainer.MENU_CLOSED : PullnReleaseContainer.MENU_OPENED;

	}

	@Override
	public int getBottomStatus() {

		return activity.loaded ? PullnReleaseContainer.MENU_CLOSED : PullnReleaseContainer.MENU_OPENED;

	}

}
