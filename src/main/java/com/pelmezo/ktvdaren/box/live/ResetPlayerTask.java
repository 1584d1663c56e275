/*
 * UI-thread task posted for player event 4; it only hides the activity's ring.
 */
package com.pelmezo.ktvdaren.box.live;

class ResetPlayerTask implements Runnable {
  final PlayerEventListener callback;

  ResetPlayerTask(PlayerEventListener callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.playerHandler.activity.hideRing();
  }
}
