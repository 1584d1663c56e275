/*
 * UI-thread task posted for player event 2; it only shows the activity's ring.
 */
package com.pelmezo.ktvdaren.box.live;

class RefreshRoomTask implements Runnable {
  final PlayerEventListener callback;

  RefreshRoomTask(PlayerEventListener callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.playerHandler.activity.showRing();
  }
}
