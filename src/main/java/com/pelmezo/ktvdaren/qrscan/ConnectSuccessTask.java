/*
 * Success callback for binding without a wifi switch: it publishes the room ip, marks joined,
 * saves the binding and closes the activity.
 */
package com.pelmezo.ktvdaren.qrscan;

import com.pelmezo.ktvdaren.net.NetworkState;

/**
 * 连接房台成功回调
 */
class ConnectSuccessTask implements Runnable {
    final RoomIpHandler owner;

    ConnectSuccessTask(RoomIpHandler owner) {this.owner = owner;}

    @Override
    public void run() {
        NetworkState.roomIp = owner.roomIp;
        NetworkState.joined = true;
        owner.saveBindInfo();
        owner.getActivity().finish();
    }
}
