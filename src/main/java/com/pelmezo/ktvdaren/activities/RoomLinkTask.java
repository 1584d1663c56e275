/*
 * Links the given room name to the user remotely. When insertRoomRemote returns 0, it saves the
 * name as states C then D and opens the room manager after cleanup; other results show a failure
 * toast. Loading is hidden in both cases.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;

import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RoomLinkTask extends AsyncTask<Void, Void, Integer> {
    final HomeGroupActivity activity;
    final String roomName;

    RoomLinkTask(HomeGroupActivity activity, String roomName) {
        this.activity = activity;
        this.roomName = roomName;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int result = activity.insertRoomRemote(roomName, activity.userId + "", "1", "0");
        // States are saved only on a 0 result, which onPostExecute also treats as success.
        if (result == 0) {
            activity.saveLiveRoomStateC(roomName);
            activity.saveLiveRoomStateD(roomName);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        activity.hideLoading();
        if (result == 0) {
            AppCleanup.release();
            activity.openLiveRoomManager(roomName);
        } else {
            ToastUtils.showShort(activity.getBaseContext(), "关联房间失败T.T");
        }
    }
}
