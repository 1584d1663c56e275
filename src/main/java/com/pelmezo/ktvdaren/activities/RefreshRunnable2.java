/*
 * Reruns handleSongInfo with the activity's songInfo, read when run rather than when the runnable
 * is created.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshRunnable2 implements Runnable {
    final MyFavoratePlaySongActivity activity;

    RefreshRunnable2(MyFavoratePlaySongActivity myfavoratePlaySongActivity) {
        super();
        activity = myfavoratePlaySongActivity;
    }

    @Override
    public void run() {
        activity.handleSongInfo(activity.songInfo);
    }
}
