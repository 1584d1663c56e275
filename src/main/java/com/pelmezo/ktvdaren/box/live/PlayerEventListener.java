/*
 * Maps player event codes to tasks run on the activity's UI thread: 2 shows the ring, 1 runs
 * PlayerPreparedTask with the reporting player, and 4 hides the ring. Any other code is ignored.
 */
package com.pelmezo.ktvdaren.box.live;

import com.pelmezo.ktvdaren.live.TDPlayer;

class PlayerEventListener implements TDPlayer.EventCallback {
  final ThunderBoxLiveRoomAty.PlayTask playerHandler;

  PlayerEventListener(ThunderBoxLiveRoomAty.PlayTask playerHandler) {
    this.playerHandler = playerHandler;
  }

  @Override
  public void onEvent(TDPlayer player, int eventType) {
    switch (eventType) {
    case 2:
      playerHandler.activity.runOnUiThread(new RefreshRoomTask(this));
      break;
    case 1:
      playerHandler.activity.runOnUiThread(new PlayerPreparedTask(this, player));
      break;
    case 4:
      playerHandler.activity.runOnUiThread(new ResetPlayerTask(this));
      break;
    }
  }
}
