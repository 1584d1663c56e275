/*
 * Receives player events and hands each known state to a runnable on the room's UI thread: 1
 * cleans up a stopped player, 2 shows the loading animation and 4 hides it.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.pelmezo.ktvdaren.live.TDPlayer;

class PlayerStateListener implements TDPlayer.EventCallback {
    final LiveRoomAty.PlayTask owner;

    PlayerStateListener(LiveRoomAty.PlayTask playTask) {
        owner = playTask;
    }

    @Override
    public void onEvent(TDPlayer player, int state) {
        switch (state) {
            case 1:
                owner.liveRoom.runOnUiThread(new PlayerStoppedRunnable(this, player));
                break;
            case 2:
                owner.liveRoom.runOnUiThread(new PlayerErrorRunnable(this));
                break;
            case 4:
                owner.liveRoom.runOnUiThread(new PlayerRestartRunnable(this));
                break;
            // Any other state is ignored.
            default:
                break;
        }
    }
}
