/*
 * Retry action for the loading view. It shows the loading state again and reposts loadMembersTask
 * 200 ms later, removing any pending post first so only one load is queued.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdaren.model.LoadingDataProgress;

class RetryLoadingListener implements LoadingDataProgress.LoadingDataActionListener {
    final FamilyMembersActivity activity;

    RetryLoadingListener(FamilyMembersActivity a) {
        activity = a;
    }

    @Override
    public void onAction(View view) {
        activity.loadingProgress.showLoading("移动练歌房", 0);
        if (activity.loadMembersTask != null) {
            activity.handler.removeCallbacks(activity.loadMembersTask);
            activity.handler.postDelayed(activity.loadMembersTask, 200L);
        }
    }
}
