/*
 * Refreshes the mic fragment once, skipping the refresh while the room is exiting or has no
 * fragment.
 */
package com.pelmezo.ktvdaren.activities.live;

class PingRunnable implements Runnable {
    final LiveRoomAty liveRoom;

    PingRunnable(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    public void run() {
        if (!liveRoom.exiting && liveRoom.micFragment != null)
            liveRoom.micFragment.refresh();
    }
}
