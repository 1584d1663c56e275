/*
 * Receives the menu bar's new offset from the activity group, stores it in lastTopOffset and lays
 * searchBoxLayout out at that top.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

/**
 * 菜单条位置变化监听
 */
class MenuBarStateListener implements
                           AbstractActivityGroup.ActivityChangeListener {

	final PinyinSearchTabActivity activity;

	MenuBarStateListener(PinyinSearchTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onWindowReady(int argo, int statue) {
        Log.d("PinyinSearchTabActivityLOG", "菜单栏状态变化!  argo = " + argo + "   statue = " + statue);
        // MenuBarLayoutListener reads this stored value when the list is not pulled down. The
        // statue argument is only logged.
        this.activity.lastTopOffset = argo;
        this.activity.searchBoxLayout.layout(0, this.activity.lastTopOffset,
                this.activity.searchBoxLayout.getWidth(), this.activity.lastTopOffset
                        + this.activity.searchBoxLayout.getHeight());
    }
}
