/*
 * Background reset for the welcome screen: it stops and resets the service bridge, broadcasts the
 * unbound action, destroys the session, then hands off to the UI thread.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;

class WelcomeInitThread extends Thread {
	final ThunderTVWelcomActivity activity;

	WelcomeInitThread(ThunderTVWelcomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
		// The bridge is stopped before the unbound broadcast goes out and reset only afterwards.
		bridge.stop();
		activity.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
		bridge.reset();
		STBSession.destroy();
		// run() executes off the main thread, so the view change is posted to the UI thread.
		activity.runOnUiThread(new WelcomeInitDoneRunnable(this));
	}
}
