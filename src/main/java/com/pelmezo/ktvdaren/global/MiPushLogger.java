/*
 * Forwards the push SDK's log messages, with or without a throwable, to Logcat under one fixed
 * tag.
 */
package com.pelmezo.ktvdaren.global;

import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

class MiPushLogger implements LoggerInterface {
	final KtvDarenApplication app;

	MiPushLogger(KtvDarenApplication app) {
		this.app = app;
	}

	@Override
	public void log(String log, Throwable tr) {
		Log.d("com.pelmezo.ktvdaren.mipush", log, tr);
	}

	@Override
	public void log(String log) {
		Log.d("com.pelmezo.ktvdaren.mipush", log);
	}
}
