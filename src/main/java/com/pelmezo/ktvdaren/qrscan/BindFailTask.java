/*
 * Failure callback for binding while already on the code's wifi. It clears joined, shows a toast
 * at most once per 2000 ms of uptime through the shared lastErrorTime, then always closes the
 * activity.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.os.SystemClock;

import com.pelmezo.ktvdaren.net.NetworkState;

/**
 * 绑定房台失败回调
 */
class BindFailTask implements Runnable {
    final RoomIpHandler owner;

    BindFailTask(RoomIpHandler owner) {this.owner = owner;}

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        NetworkState.joined = false;
        if (now - owner.lastErrorTime > 2000) {
            owner.lastErrorTime = now;
            owner.showToast("进入房台失败，请尝试重新扫描！");
        }
        owner.getActivity().finish();
    }
}
