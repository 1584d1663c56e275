/*
 * Reports the menu state for both the top and bottom edges of PullnReleaseContainer, using the
 * same rule for each. It returns MENU_CLOSED while activity.isMenuOpen() is true and MENU_OPENED
 * otherwise.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.PullnReleaseContainer;

class PullStateProvider implements PullnReleaseContainer.MenuStatusListener {

    final BasicPhotoActivity activity;

    PullStateProvider(BasicPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getTopStatus() {
        return activity.isMenuOpen() ? PullnReleaseContainer.MENU_CLOSED : PullnReleaseContainer.MENU_OPENED;
    }

    @Override
    public int getBottomStatus() {
        return activity.isMenuOpen() ? PullnReleaseContainer.MENU_CLOSED : PullnReleaseContainer.MENU_OPENED;
    }
}
