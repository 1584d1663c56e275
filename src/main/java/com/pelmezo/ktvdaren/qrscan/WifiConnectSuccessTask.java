/*
 * Success callback for binding after a wifi switch: it publishes the room ip, marks joined, saves
 * the binding and closes the activity.
 */
package com.pelmezo.ktvdaren.qrscan;

import com.pelmezo.ktvdaren.net.NetworkState;

/**
 * wifi连接成功回调
 */
class WifiConnectSuccessTask implements Runnable {
    final RoomIpHandler owner;
    WifiConnectSuccessTask(RoomIpHandler owner) { this.owner = owner;}
    @Override
    public void run() {
        NetworkState.roomIp = owner.roomIp;
        NetworkState.joined = true;
        owner.saveBindInfo();
        owner.getActivity().finish();
    }
}
