/*
 * Runs on the UI thread after the player reports event 1. It drops the activity's player reference
 * if it still points at this player and hides the ring. Then, unless the room is finishing, it
 * picks what plays next.
 */
package com.pelmezo.ktvdaren.box.live;

import android.text.TextUtils;

import com.pelmezo.ktvdaren.live.TDPlayer;
import com.pelmezo.ktvdarenlib.model.live.RoomSessionInfo;

class PlayerPreparedTask implements Runnable {
  final TDPlayer player;
  final PlayerEventListener callback;

  PlayerPreparedTask(PlayerEventListener callback, TDPlayer player) {
    this.callback = callback;
    this.player = player;
  }

  @Override
  public void run() {
    // Compared by identity, so a newer player started in the meantime stays in place.
    if (callback.playerHandler.activity.player == player) {
      callback.playerHandler.activity.player = null;
    }

    callback.playerHandler.activity.hideRing();

    if (!callback.playerHandler.activity.finishing) {
      RoomSessionInfo session = callback.playerHandler.activity.getRoomSession();

      // With session state 2, playback restarts only if the session's user is the stream this task
      // played; another user restarts nothing here. Without such a session, a default URL restarts
      // playback; otherwise the video is laid out at 800 by 480, not fullscreen.
      if (session != null && session.getState() == 2) {
        if (session.getUserId().equals(callback.playerHandler.streamName)) {
          callback.playerHandler.activity.startPlayTask(session.getUserId());
        }
      } else {
        if (!TextUtils.isEmpty(callback.playerHandler.activity.defaultPlayUrl)) {
          callback.playerHandler.activity.startPlayTask(null);
        } else {
          callback.playerHandler.activity.setFullscreen(false);
          callback.playerHandler.activity.layoutVideo(800, 480, 800, 480, true, VideoSurfaceView.ScaleMode.VERTICAL);
        }
      }
    }
  }
}
