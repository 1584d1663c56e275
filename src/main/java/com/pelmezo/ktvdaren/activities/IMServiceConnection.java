/*
 * Receives MainActivity's IMService binding callbacks and only logs the connect and disconnect
 * events.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps MainActivity bound to IMService after an account switch, so the chat service stays alive
 * while the main screen does; the binder itself is not used here and the binding is only logged.
 */
class IMServiceConnection implements ServiceConnection {

	final MainActivity activity;

	IMServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is ignored; nothing here calls into the service.
		Log.d("MainActivity", "IM服务绑定");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.d("MainActivity", "IM服务解除绑定");
	}
}
