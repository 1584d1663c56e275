/*
 * Posted by RoomDataCallback on a timeout to call showLoadingBriefly on the activity's loading
 * view, with an empty text and 0.
 */
package com.pelmezo.ktvdaren.activities;

class SearchRefreshRunnable implements Runnable
{
    final RoomDataCallback parent;

    SearchRefreshRunnable(RoomDataCallback owner) {
        parent = owner;
    }

    @Override
    public void run() {
        parent.activity.loadingProgress.showLoadingBriefly("", 0);
    }
}
