/*
 * Runs showBadgeInfo on the callback's activity; MedalDataCallback posts it to the handler.
 */
package com.pelmezo.ktvdaren.activities;

class MedalUpdateRunnable implements Runnable {

	final MedalDataCallback parent;

	MedalUpdateRunnable(MedalDataCallback callback) {
		parent = callback;
	}

	@Override
	public void run() {
		parent.activity.showBadgeInfo();
	}

}
