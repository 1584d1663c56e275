/*
 * Joins the Wi-Fi network named by ssid on a worker thread, creating the activity's
 * WifiConnectionManager on first use. A false result from connect posts the failure runnable at
 * once; otherwise a timeout runnable is scheduled on the main handler.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.WifiConnectionManager;

class WifiConnectThread extends Thread {
	final String ssid;
	final String password;
	final ThunderBoxLKWelcomeActivity activity;

	WifiConnectThread(ThunderBoxLKWelcomeActivity activity, String ssid, String password) {
		this.activity = activity;
		this.ssid = ssid;
		this.password = password;
	}

	@Override
	public void run() {
		// The helper is stored on the activity, so later connection attempts reuse it.
		if (activity.wifiHelper == null) {
			activity.wifiHelper = new WifiConnectionManager(activity);
		}
		if (!activity.wifiHelper.connect(ssid, password)) {
			CacheImageUtil.getMainHandler()
					.post(new WifiConnectFailedRunnable(this));
		} else {
			// Give up if the connection has not been confirmed after 15 seconds
			CacheImageUtil.getMainHandler().postDelayed(new WifiConnectTimeoutRunnable(this),
					15000L);
		}
	}
}
