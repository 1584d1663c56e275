/*
 * Ignores the response body and acts only on the outcome: success moves the session's local queue
 * on and shows a toast through the owner's group, while failure only logs and shows a toast.
 */
package com.pelmezo.ktvdaren.box;

import android.util.Log;

import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.protocol.request.HttpRequest;

/**
 * Result of the skip-song request sent from the box group's bottom bar.
 */
class SongSwitchCallback implements HttpRequest.HttpCallback {
    final ThunderBoxActivityGroup.TabClickListener owner;

    SongSwitchCallback(ThunderBoxActivityGroup.TabClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
    }

    @Override
    public void onSuccess() {
        Log.d("ThunderBoxActivityGroup", "切歌成功");
        // The local queue moves on only once the room server has confirmed the skip.
        STBSession session = STBSession.getInstance();
        // With no session, for example after the binding was reset, only the toast shows.
        if (session != null) {
            session.playNextLocally();
        }
        ToastUtils.showShort(owner.group, "切歌成功");
    }

    @Override
    public void onFailure() {
        Log.d("ThunderBoxActivityGroup", "切歌失败");
        ToastUtils.showShort(owner.group, "切歌操作失败");
    }
}
