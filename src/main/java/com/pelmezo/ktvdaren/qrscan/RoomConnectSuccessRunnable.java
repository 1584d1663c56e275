/*
 * Runs when the bind started after a Wi-Fi connection succeeds. It publishes the trimmed room IP,
 * marks the app joined, saves the bind info and closes the scanning activity.
 */
package com.pelmezo.ktvdaren.qrscan;

import com.pelmezo.ktvdaren.net.NetworkState;

class RoomConnectSuccessRunnable implements Runnable {
	final WifiBindHandler.WifiStateReceiver receiver;
	
	RoomConnectSuccessRunnable(WifiBindHandler.WifiStateReceiver wifiStateReceiver) {
		receiver = wifiStateReceiver;
	}
	@Override
	public void run() {
		NetworkState.roomIp = receiver.owner.roomIp.trim();
		NetworkState.joined = true;
		receiver.owner.saveBindInfo();
		receiver.owner.getActivity().finish();
	}
}
