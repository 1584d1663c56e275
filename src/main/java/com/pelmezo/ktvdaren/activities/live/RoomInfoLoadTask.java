/*
 * Fetches the room's info in the background by room id and, back on the UI thread, passes it to
 * the room manager.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.model.message.MessageGroup;

class RoomInfoLoadTask extends AsyncTask<Void, Void, MessageGroup> {
    final LiveRoomAty liveRoom;

    RoomInfoLoadTask(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    protected MessageGroup doInBackground(Void... paramsList) {
        return loadRoomInfo();
    }

    @Override
    protected void onPostExecute(MessageGroup result) {
        applyRoomInfo(result);
    }

    protected MessageGroup loadRoomInfo(Void... paramsList) {
        return LiveSession.fetchRoomInfo(liveRoom.roomId);
    }

    protected void applyRoomInfo(MessageGroup result) {
        // Skipped when nothing was fetched or the room manager is not set, leaving the current
        // info unchanged.
        if (result != null && liveRoom.roomManager != null)
            liveRoom.roomManager.setRoomInfo(result);
    }
}
