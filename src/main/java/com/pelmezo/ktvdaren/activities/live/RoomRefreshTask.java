/*
 * Runnable whose only effect is to hide the activity's bottom bar.
 */
package com.pelmezo.ktvdaren.activities.live;

class RoomRefreshTask implements Runnable {
    final LiveRoomAty activity;

    RoomRefreshTask(LiveRoomAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setBottomBarVisible(false);
    }
}
