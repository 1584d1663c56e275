/*
 * Runs when a direct room bind succeeds. It publishes the owner's room IP, marks the app joined,
 * saves the bind info through the owner, then closes the scanning activity.
 */
package com.pelmezo.ktvdaren.qrscan;

import com.pelmezo.ktvdaren.net.NetworkState;

class ConnectSuccessRunnable implements Runnable {
	final WifiBindHandler owner;
	
	ConnectSuccessRunnable(WifiBindHandler wifiBindHandler) {
		owner = wifiBindHandler;
	}
	@Override
	public void run() {
		NetworkState.roomIp = owner.roomIp;
		NetworkState.joined = true;
		owner.saveBindInfo();
		owner.getActivity().finish();
	}
}
