/*
 * Click handler on the list footer that starts a load-more request under set conditions.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class LoadMoreFooterClickListener implements View.OnClickListener {
    final PhotoAlbumAllActivity2 activity;

    LoadMoreFooterClickListener(final PhotoAlbumAllActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListFooterLoadView loadView = (ListFooterLoadView) v;

        final int status = loadView.getStatus();
        // Acts only when the footer's status is 2 or 3 and its bottom edge is at or below the
        // container's height. Otherwise the click is ignored.
        if ((status == 2 || status == 3) && (loadView.getBottom() >= activity.container.getHeight())) {
            loadView.showLoading();
            activity.loadPage(null, 1);
        }
    }
}
