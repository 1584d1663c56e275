/*
 * Success callback for binding while already on the code's wifi: it publishes the room ip, marks
 * joined, saves the binding and closes the activity.
 */
package com.pelmezo.ktvdaren.qrscan;

import com.pelmezo.ktvdaren.net.NetworkState;

/**
 * 绑定房台成功回调
 */
class BindSuccessTask implements Runnable {
    final RoomIpHandler owner;

    BindSuccessTask(RoomIpHandler owner) {this.owner = owner;}

    @Override
    public void run() {
        NetworkState.roomIp = owner.roomIp;
        NetworkState.joined = true;
        owner.saveBindInfo();
        owner.getActivity().finish();
    }
}
