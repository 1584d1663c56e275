/*
 * Creates a live room in the background. The room id is the encrypted rank position, or, when the
 * rank position is -1, the id found by nick; a null id fails with -1. The id is saved as state C
 * and inserted remotely. On success it is saved as D and then C again, and the task returns 1.
 * onPostExecute hides the loading view and either opens the room manager or shows a failure toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;

import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RoomCreateTask extends AsyncTask<Void, Void, Integer> {
    final HomeGroupActivity activity;

    RoomCreateTask(HomeGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String encodedRoomId;
        int findRankPosition = activity.findUserRankPosition();

        if (findRankPosition == -1) {
            encodedRoomId = activity.findRoomIdByNick();
        } else {
            encodedRoomId = UserService.encryptValue(findRankPosition);
        }

        // 0 is the success code of insertRoomRemote; 1 is what this task returns on success.
        final int createResult = 0;
        final int RESULT_CREATE_SUCCESS = 1;
        if (encodedRoomId == null) {
            return -1;
        }

        activity.saveLiveRoomStateC(encodedRoomId);
        // Example: insertRoomRemote returns 0, so states D and C are saved and 1 is returned; any
        // other return gives -1.
        if (activity.insertRoomRemote(encodedRoomId, activity.userId + "", "1", "0") == createResult) {
            activity.saveLiveRoomStateD(encodedRoomId);
            activity.saveLiveRoomStateC(encodedRoomId);
            findRankPosition = RESULT_CREATE_SUCCESS;
        } else {
            findRankPosition = -1;
        }

        // Refreshed whether or not the remote insert succeeded.
        activity.userInfo = activity.getCurrentUserInfo();
        return findRankPosition;
    }

    @Override
    protected void onPostExecute(Integer result) {
        final int RESULT_CREATE_SUCCESS = 1;

        activity.hideLoading();
        if (result.intValue() == RESULT_CREATE_SUCCESS) {
            // Cleanup runs before the room manager opens, with the id from getLiveRoomIdIfStarted.
            AppCleanup.release();
            activity.openLiveRoomManager(activity.getLiveRoomIdIfStarted());
        } else {
            ToastUtils.showShort(activity.getBaseContext(), "房间创建失败，请稍后再试。。。Q^Q");
        }
    }
}
