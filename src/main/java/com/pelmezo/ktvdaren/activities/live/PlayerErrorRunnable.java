/*
 * Shows the room's loading animation; posted to the UI thread when the player reports state 2.
 */
package com.pelmezo.ktvdaren.activities.live;

class PlayerErrorRunnable implements Runnable {
    final PlayerStateListener parent;

    PlayerErrorRunnable(PlayerStateListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.liveRoom.showLoadingAnim();
    }
}
