/*
 * Callback for a cut-song request from the local song screen. It logs each outcome and shows a
 * toast on success or failure; on success it also advances playback through the STBSession
 * singleton.
 */
package com.pelmezo.ktvdaren.box;

import android.util.Log;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class LocalCutSongListener implements HttpRequest.HttpCallback {
    final ThunderBoxLocalSongAty activity;

    LocalCutSongListener(ThunderBoxLocalSongAty activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        Log.d("ThunderBoxLocalSongAty", "切歌收到");
    }

    @Override
    public void onFailure() {
        Log.d("ThunderBoxLocalSongAty", "切歌失败");
        ToastUtils.showShort(activity, "切歌操作失败");
    }

    @Override
    public void onSuccess() {
        Log.d("ThunderBoxLocalSongAty", "切歌成功");
        // If no session instance is returned, playback is left alone and only the toast shows.
        STBSession c = STBSession.getInstance();
        if (c != null) {
            c.playNextLocally();
        }
        ToastUtils.showShort(activity, "切歌成功");
    }
}
