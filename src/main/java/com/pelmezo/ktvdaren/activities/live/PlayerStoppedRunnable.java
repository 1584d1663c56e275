/*
 * Cleans up on the UI thread after a player stops: clears the room's player reference and the
 * loading animation, and resets the member state of the current singer when that singer is the
 * user this playback targeted.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.pelmezo.ktvdaren.live.TDPlayer;
import com.pelmezo.ktvdarenlib.model.live.RoomSessionInfo;

class PlayerStoppedRunnable implements Runnable {
    final PlayerStateListener parent;
    final TDPlayer player;

    PlayerStoppedRunnable(PlayerStateListener parent, TDPlayer player) {
        this.parent = parent;
        this.player = player;
    }

    @Override
    public void run() {
        // Cleared only while it is still the same player, so a newer player started meanwhile is
        // kept.
        if (parent.owner.liveRoom.player == player)
            parent.owner.liveRoom.player = null;
        parent.owner.liveRoom.hideLoadingAnim();

        if (parent.owner.liveRoom.micFragment != null) {
            // 判断当前用户在麦上
            RoomSessionInfo roomSession = parent.owner.liveRoom.micFragment.getCurrentSinger();
            if (roomSession != null && roomSession.getType() == 2 &&
                    roomSession.getUserId().equals(parent.owner.targetUserId)) {
                LiveRoomAty.resetMemberState(parent.owner.liveRoom, roomSession.getUserId());
            }
        }
    }
}
