/*
 * Failure callback for binding after a wifi switch. It shows a toast and closes the activity only
 * when 2000 ms have passed since the last error toast; otherwise it does nothing.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.os.SystemClock;

/**
 * wifi连接失败回调
 */
class WifiConnectFailTask implements Runnable {
    final RoomIpHandler owner;

    WifiConnectFailTask(RoomIpHandler owner) {this.owner = owner;}

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        if (now - owner.lastErrorTime > 2000) {
            owner.lastErrorTime = now;
            owner.showToast("进入房台失败，请尝试重新");
            owner.getActivity().finish();
        }
    }
}
