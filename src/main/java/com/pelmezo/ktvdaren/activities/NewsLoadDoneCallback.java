/*
 * Runnable posted after a refresh load finishes; it tells the activity's pull-to-refresh view that
 * the refresh is complete.
 */
package com.pelmezo.ktvdaren.activities;

class NewsLoadDoneCallback implements Runnable {

    final FriendsNewsLoader owner;

    NewsLoadDoneCallback(FriendsNewsLoader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.refreshView.onRefreshComplete();
    }

}
