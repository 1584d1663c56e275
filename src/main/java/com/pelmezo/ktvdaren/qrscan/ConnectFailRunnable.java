/*
 * Runs when a direct room bind started by WifiBindHandler.connectRoom fails. It always clears
 * NetworkState.joined, and it shows a retry toast only when more than 2000 ms of uptime have
 * passed since the owner's last failure toast.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.os.SystemClock;

import com.pelmezo.ktvdaren.net.NetworkState;

class ConnectFailRunnable implements Runnable {
	final WifiBindHandler owner;
	
	ConnectFailRunnable(WifiBindHandler wifiBindHandler) {
		owner = wifiBindHandler;
	}
	@Override
	public void run() {
		long time = SystemClock.uptimeMillis();
		NetworkState.joined = false;
		// lastFailTime is shared with RoomConnectFailRunnable. For example, a toast at 10000 ms
		// suppresses a failure at 11500 ms but not one at 12100 ms.
		if(time - owner.lastFailTime > 2000) {
			owner.lastFailTime = time;
			owner.showToast("进入房台失败，请尝试重新扫描！");
		}
	}
}
