package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.PullnReleaseContainer;

/**
 * Both pull directions are closed once isParentGroupActive() is true, and open while it is false.
 */
class SelectZuopinFooterModeProvider implements PullnReleaseContainer.MenuStatusListener {

	final SelectZuopinAty activity;

	SelectZuopinFooterModeProvider(SelectZuopinAty activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getTopStatus() {
		return activity.isParentGroupActive() ? PullnReleaseContainer.MENU_CLOSED
				: PullnReleaseContainer.MENU_OPENED;
	}

	@Override
	public int getBottomStatus() {
		return activity.isParentGroupActive() ? PullnReleaseContainer.MENU_CLOSED
				: PullnReleaseContainer.MENU_OPENED;
	}
}
