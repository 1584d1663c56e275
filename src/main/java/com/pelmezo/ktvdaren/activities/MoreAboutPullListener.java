/*
 * Child-status listener for the pull-and-release container that does nothing when a child's status
 * changes.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.PullnReleaseContainer;

class MoreAboutPullListener implements PullnReleaseContainer.ChildStatusChangeListener {

	final NewMoreAboutActivity activity;

	MoreAboutPullListener(NewMoreAboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChildStatusChanged() {
	}
}
