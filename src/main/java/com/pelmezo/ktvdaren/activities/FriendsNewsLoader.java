/*
 * Pull-to-refresh runnable: it prepares the activity for a refresh, then requests 20 news items
 * from the last id, passing a callback that completes the refresh view.
 */
package com.pelmezo.ktvdaren.activities;

class FriendsNewsLoader implements Runnable {
    final FriendsLatestNewsAty activity;

    FriendsNewsLoader(FriendsLatestNewsAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Runnable doneCallback = new NewsLoadDoneCallback(this);
        activity.prepareRefresh();
        activity.requestNews(doneCallback, activity.getLastId(),
                20);
    }
}
