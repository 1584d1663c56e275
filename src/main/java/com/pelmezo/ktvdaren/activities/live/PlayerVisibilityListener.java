/*
 * Shows or hides the tab pointer as activity windows become ready: only request code 0 is handled,
 * call code 3 shows it, 2 hides it, and other codes leave it unchanged.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

import com.pelmezo.ktvdaren.activities.AbstractActivityGroup;

class PlayerVisibilityListener implements AbstractActivityGroup.ActivityChangeListener {
    final LiveRoomAty liveRoom;

    PlayerVisibilityListener(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    public void onWindowReady(int requestCode, int callCode) {
        if (requestCode != 0)
            return;

        if (callCode == 3)
            liveRoom.tabPointer.setVisibility(View.VISIBLE);
        else if (callCode == 2)
            liveRoom.tabPointer.setVisibility(View.INVISIBLE);
    }
}
