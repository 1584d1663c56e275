/*
 * Callback for a cut-song request from the room screen. Each outcome is logged and failure shows a
 * toast. Success advances local playback through the STBSession singleton before its toast.
 */
package com.pelmezo.ktvdaren.box;

import android.util.Log;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RoomCutSongListener implements HttpRequest.HttpCallback {
    final ThunderBoxRoomAty activity;

    RoomCutSongListener(ThunderBoxRoomAty activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        Log.d("ThunderBoxRoomAty", "切歌收到");
    }

    @Override
    public void onFailure() {
        Log.d("ThunderBoxRoomAty", "切歌失败");
        ToastUtils.showShort(activity, "切歌操作失败");
    }

    @Override
    public void onSuccess() {
        Log.d("ThunderBoxRoomAty", "切歌成功");
        // If there is no session instance, only the toast is shown.
        STBSession c = STBSession.getInstance();
        if (c != null) {
            c.playNextLocally();
        }
        ToastUtils.showShort(activity, "切歌成功");
    }
}
