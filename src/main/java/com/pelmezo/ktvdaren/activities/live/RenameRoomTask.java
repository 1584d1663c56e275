/*
 * Renames the room off the UI thread and reports the outcome. The name passed to execute goes to
 * saveRoomName, and the name given to the constructor is what the entity and label are updated
 * with.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * 设置房间名称的Task
 */
class RenameRoomTask extends AsyncTask<String, Void, Integer> {
    final LiveRoomManageAty activity;
    final String newName;

    RenameRoomTask(LiveRoomManageAty activity, String newName) {
        this.activity = activity;
        this.newName = newName;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return renameRoom(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showRenameResult(result);
    }

    /**
     * params[0] is the name sent to the server; it should match newName, since only newName is
     * shown on success.
     */
    protected Integer renameRoom(String... params) {
        return activity.saveRoomName(params[0]);
    }

    protected void showRenameResult(Integer result) {
        activity.dismissLoading();
        // Only a result of exactly 0 counts as success; null or any other code shows the failure
        // toast and leaves the entity unchanged.
        if (null != result && 0 == result) {
            activity.roomEntity.setRoomname(newName);
            activity.roomNameText.setText(newName);

            ToastUtils.showShort(activity.getBaseContext(),
                    "\u623f\u95f4\u540d\u79f0\u4fee\u6539\u6210\u529f");
        } else {
            ToastUtils.showShort(activity.getBaseContext(),
                    "\u623f\u95f4\u540d\u79f0\u4fee\u6539\u5931\u8d25");
        }
    }
}
