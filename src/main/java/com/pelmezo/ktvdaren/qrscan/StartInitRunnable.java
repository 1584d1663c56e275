/*
 * Starts a new InitTask on the receiver's WifiBindHandler. WifiStateReceiver posts it to a
 * main-thread Handler once Wi-Fi is treated as connected.
 */
package com.pelmezo.ktvdaren.qrscan;

class StartInitRunnable implements Runnable {
	final WifiBindHandler.WifiStateReceiver receiver;

	StartInitRunnable(WifiBindHandler.WifiStateReceiver wifiStateReceiver) {
		receiver = wifiStateReceiver;
	}
	
	@Override
	public void run() {
		receiver.owner.new InitTask().execute();
	}
}
