/*
 * Failure callback for binding without a wifi switch. It shows a toast at most once per 2000 ms
 * through the shared lastErrorTime and always closes the activity; connectRoom already cleared
 * joined.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.os.SystemClock;

/**
 * 连接房台失败回调
 */
class ConnectFailTask implements Runnable {

    final RoomIpHandler owner;

    ConnectFailTask(RoomIpHandler owner) {this.owner = owner;}

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        if (now - owner.lastErrorTime > 2000) {
            owner.lastErrorTime = now;
            owner.showToast("进入房台失败，请尝试重新扫描…");
        }
        owner.getActivity().finish();
    }
}
