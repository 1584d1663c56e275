/*
 * Bound to the main looper, so its messages run on the UI thread whatever thread builds the
 * handler.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler of the reply screen.
 */
class LeaveMsgHandler extends Handler {

	final LeaveMsgDetailsAty activity;

	LeaveMsgHandler(LeaveMsgDetailsAty activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}
}
