/*
 * Hides the room's loading animation; posted to the UI thread when the player reports state 4.
 */
package com.pelmezo.ktvdaren.activities.live;

class PlayerRestartRunnable implements Runnable {
    final PlayerStateListener parent;

    PlayerRestartRunnable(PlayerStateListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.liveRoom.hideLoadingAnim();
    }
}
