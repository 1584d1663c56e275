/*
 * Sets the room theme image in the background and reports the outcome. onPreExecute shows a
 * loading message, doInBackground uploads the first path given to execute, and onPostExecute goes
 * back, hides the loading message and shows a toast. On success it also broadcasts the themePath
 * given to the constructor under the extra themeImgPath.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.AsyncTask;

import com.pelmezo.ktvdaren.live.RoomPicUpdater;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ThemeUploadTask extends AsyncTask<String, Integer, Integer> {
    final PhotoAlbumAllActivity2 activity;
    final String themePath;

    ThemeUploadTask(final PhotoAlbumAllActivity2 activity, final String themePath) {
        this.activity = activity;
        this.themePath = themePath;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading("正在设置主题图");
    }

    @Override
    protected Integer doInBackground(String... params) {
        return uploadTheme(params);
    }

    protected Integer uploadTheme(String... imgFilePaths) {
        // Stays 1, counted as failure, when updateRoomPic throws IllegalArgumentException. Other
        // exceptions are not caught here.
        int code = 1;
        try {
            // Only imgFilePaths[0] is used; execute must be called with at least one path.
            code = RoomPicUpdater.updateRoomPic(activity.groupIdEncrypted, activity.getFirstIndex(), imgFilePaths[0]);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return code;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // handleBack runs before the result is checked, so the screen goes back whether or not the
        // upload succeeded.
        activity.handleBack();

        activity.dismissLoading();
        // Only a code of 0 counts as success; anything else, including the default 1, shows the
        // failure toast.
        if (result != null && result == 0) {
            ToastUtils.showShort(activity.getBaseContext(), "设置主题成功");
            Intent changeTheme = new Intent("com.pelmezo.ktvdaren.live_theme_changed");
            changeTheme.putExtra("themeImgPath", themePath);
            activity.sendBroadcast(changeTheme);
        } else {
            ToastUtils.showShort(activity.getBaseContext(), "设置主题失败");
        }
    }
}
