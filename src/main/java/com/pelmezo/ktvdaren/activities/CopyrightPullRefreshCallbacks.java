package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.PullnReleaseContainer;

/**
 * Reports both edges as MENU_OPENED whatever the scroll state.
 */
class CopyrightPullRefreshCallbacks implements PullnReleaseContainer.MenuStatusListener {

    final MoreCopyrightActivity activity;

    CopyrightPullRefreshCallbacks(MoreCopyrightActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getTopStatus() {
        return PullnReleaseContainer.MENU_OPENED;
    }

    @Override
    public int getBottomStatus() {
        return PullnReleaseContainer.MENU_OPENED;
    }


}
