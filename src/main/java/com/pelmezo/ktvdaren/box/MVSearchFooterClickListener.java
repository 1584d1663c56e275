/*
 * Handles a click on the search list's footer by asking the adapter for another batch of results.
 */
package com.pelmezo.ktvdaren.box;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class MVSearchFooterClickListener implements View.OnClickListener {
    final ThunderBoxMVSearchActivity activity;

    MVSearchFooterClickListener(final ThunderBoxMVSearchActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        ListFooterLoadView foot = (ListFooterLoadView) v;
        int status = foot.getStatus();
        // Only footer status 2 or 3 can start a load, and only when the footer's bottom edge is at
        // or below the container's height.
        if (2 == status
                || 3 == status) {
            int bot = foot.getBottom();
            if (bot >= activity.container.getHeight()) {
                foot.showLoading();
                // The footer shows progress before the request with second argument 1 is sent;
                // MVSearchRunnable passes 0 instead.
                activity.adapter.requestSearch(null, 1);
            }
        }
    }
}
