/*
 * Starts an audience-adapter loadMore with argument 0, passing a ListUpdateRunnable as the
 * callback that ends the list's refresh state.
 */
package com.pelmezo.ktvdaren.activities.live;

class DelayedRefreshRunnable implements Runnable {

    final LiveAudiencesAty activity;

    DelayedRefreshRunnable(LiveAudiencesAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ListUpdateRunnable content = new ListUpdateRunnable(this);
        this.activity.adapter.loadMore(content, 0);
    }

}
