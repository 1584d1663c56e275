/*
 * Starts an audience-adapter loadMore with argument 0 and no completion callback, unlike
 * DelayedRefreshRunnable.
 */
package com.pelmezo.ktvdaren.activities.live;

class RefreshAudienceListRunnable implements Runnable {

    final LiveAudiencesAty activity;

    RefreshAudienceListRunnable(LiveAudiencesAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.adapter.loadMore(null, 0);
    }

}
