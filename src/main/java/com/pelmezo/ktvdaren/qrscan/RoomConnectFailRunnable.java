/*
 * Runs when the bind started after a Wi-Fi connection fails. It always clears NetworkState.joined
 * and shows a retry toast at most once per 2000 ms of uptime. It shares the owner's lastFailTime
 * with ConnectFailRunnable, so both failure paths throttle together.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.os.SystemClock;

import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RoomConnectFailRunnable implements Runnable {
	final WifiBindHandler.WifiStateReceiver receiver;
	
	RoomConnectFailRunnable(WifiBindHandler.WifiStateReceiver wifiStateReceiver) {
		receiver = wifiStateReceiver;
	}
	@Override
	public void run() {
		long time = SystemClock.uptimeMillis();
		NetworkState.joined = false;
		if(time - receiver.owner.lastFailTime > 2000) {
			receiver.owner.lastFailTime = time;
			ToastUtils.showShort(receiver.owner.getActivity(), "进入房台失败，请尝试重新扫描！");
		}
	}
}
