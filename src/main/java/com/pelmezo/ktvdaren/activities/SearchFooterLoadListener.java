/*
 * Footer click handler that only switches the footer to its loading display. It does so when the
 * status is 2 or 3 and the footer's bottom reaches the pull container's height; it starts no
 * request itself.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

/**
 * 底部加载更多
 */
class SearchFooterLoadListener implements View.OnClickListener {
    final FriendsSearchTabActivity activity;

    SearchFooterLoadListener(FriendsSearchTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListFooterLoadView view = (ListFooterLoadView) v;
        int status = view.getStatus();
        // For example, a footer whose bottom is 800 in an 800-high container qualifies, while a
        // bottom of 760 does not.
        if ((status == 2 ||
        		status == 3) &&
        		view.getBottom() >= activity.pullContainer.getHeight()) {
        	// 顯示刷新標誌
        	view.showLoading();
        }
    }
}
