package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;

import com.pelmezo.ktvdaren.util.AppCleanup;

/**
 * Checks for a live room in the background, then opens it or falls back to other lookups.
 */
class RoomStateCheckTask extends AsyncTask<Void, Void, Integer> {
    final HomeGroupActivity activity;

    RoomStateCheckTask(HomeGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return activity.fetchLiveRoom();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A result of 0 opens the room. Any other value falls back: an empty room id starts the
        // family check, otherwise the id is handled by startCreateRoomTask.
        if (result.intValue() == 0) {
            activity.hideLoading();
            String lid = activity.getLiveRoomIdIfEnabled();
            activity.saveLiveRoomStateD(lid);
            activity.saveLiveRoomStateC(lid);
            // Cleanup runs before openLiveRoom is called with the room id and the encrypted user
            // id.
            AppCleanup.release();
            activity.openLiveRoom(lid, activity.encryptedUserId);
        } else {
            String lid = activity.getLiveRoomIdIfEnabled();
            if ("".equals(lid))
                activity.startFamilyCheckTask();
            else
                activity.startCreateRoomTask(lid);
        }
    }
}
