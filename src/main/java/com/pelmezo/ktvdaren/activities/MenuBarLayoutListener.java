/*
 * Keeps searchBoxLayout tied to the song list as the pull-and-release container moves its child.
 * It compares the screen positions of the list and the container. Unless the list has moved down
 * by more than the container's top tolerance, the box goes back to lastTopOffset, the value
 * MenuBarStateListener last stored.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdaren.model.PullnReleaseContainer;

/**
 * 菜单条位置移动监听
 */
class MenuBarLayoutListener implements PullnReleaseContainer.ChildStatusChangeListener {

	final PinyinSearchTabActivity activity;

	MenuBarLayoutListener(PinyinSearchTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChildStatusChanged() {
        int[] listLocation = new int[2];
        this.activity.listView.getLocationOnScreen(listLocation);
        int[] containerLocation = new int[2];
        this.activity.pullContainer.getLocationOnScreen(containerLocation);

        Log.d("PinyinSearchTabActivityLOG", "列表位置变化时");

        // Example: list at screen y 400, container at 100, tolerance 20 and search bar height 60.
        // Because 400 > 120, y = 400 - 100 - 60 = 240, and the box is laid out with its top at
        // 240.
        if (listLocation[1] > containerLocation[1]
                + this.activity.pullContainer.getmTopTolerance()) {
            int y = listLocation[1] - containerLocation[1]
                    - this.activity.searchBarLayout.getHeight();
            Log.d("PinyinSearchTabActivityLOG", "列表位置变化时  y = " + y);
            this.activity.searchBoxLayout.layout(0, y,
                    this.activity.searchBoxLayout.getWidth(), y + this.activity.searchBoxLayout.getHeight());
            this.activity.searchBoxLayout.invalidate();
        } else {
            Log.d("PinyinSearchTabActivityLOG", "菜单栏的底部位置 memubar_layout_y = "
                    + this.activity.lastTopOffset + "  menuBarRealHeight = " + this.activity.topBarHeight);
            // layout() places the view directly, so a later layout pass of its parent can move it
            // again.
            this.activity.searchBoxLayout.layout(0, this.activity.lastTopOffset,
                    this.activity.searchBoxLayout.getWidth(), this.activity.lastTopOffset
                            + this.activity.searchBoxLayout.getHeight());
            this.activity.searchBoxLayout.invalidate();
        }
    }
}
