/*
 * Tells the pull-and-release container whether its top and bottom menus are open. The answer comes
 * from whether the parent activity group, or its own parent group, is active.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.PullnReleaseContainer;

/**
 * 上推下拉容器的状态提供接口
 */
class PinyinPullReleaseStateProvider implements
                                     PullnReleaseContainer.MenuStatusListener {

	final PinyinSearchTabActivity activity;

	PinyinPullReleaseStateProvider(PinyinSearchTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getTopStatus() {
		return this.activity.getParentGroup().isGroupActive() ? PullnReleaseContainer.MENU_CLOSED
				: PullnReleaseContainer.MENU_OPENED;
	}

	@Override
	public int getBottomStatus() {
		// The bottom status uses the grandparent group. If the parent or the grandparent is null,
		// the result is MENU_HALF_OPENED; otherwise an active grandparent means closed.
		AbstractActivityGroup group = this.activity.getParentGroup();
		if (group != null) {
			group = group.getParentGroup();
			if (group != null)
				return group.isGroupActive() ? PullnReleaseContainer.MENU_CLOSED
						: PullnReleaseContainer.MENU_OPENED;
			else
				return PullnReleaseContainer.MENU_HALF_OPENED;
		}
		return PullnReleaseContainer.MENU_HALF_OPENED;
	}
}
