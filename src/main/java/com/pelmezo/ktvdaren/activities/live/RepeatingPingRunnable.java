/*
 * Refreshes the mic fragment and re-posts the room's pollRunnable 15 seconds later; once exiting
 * is set nothing is refreshed or re-posted, which ends the cycle.
 */
package com.pelmezo.ktvdaren.activities.live;

class RepeatingPingRunnable implements Runnable {
    final LiveRoomAty liveRoom;

    RepeatingPingRunnable(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    public void run() {
        if (!liveRoom.exiting) {
            if (liveRoom.micFragment != null)
                liveRoom.micFragment.refresh();
            liveRoom.uiHandler.postDelayed(liveRoom.pollRunnable, 15000);
        }
    }
}
