/*
 * Hands a picked accompaniment track to the activity's refreshRoomList; a null pick does nothing.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.pelmezo.ktvdarenlib.model.AccompanyTrack;

class RoomInfoCallback implements PickingManager.PickCallback {
    final LiveRoomAty activity;

    RoomInfoCallback(LiveRoomAty activity) {
        this.activity = activity;
    }

    @Override
    public void onPicked(AccompanyTrack data) {
        if (data != null) {
            activity.refreshRoomList(data);
        }
    }
}
