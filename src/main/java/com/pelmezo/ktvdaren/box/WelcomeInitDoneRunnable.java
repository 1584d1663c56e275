/*
 * Runs on the UI thread once the welcome reset thread finishes, switching the welcome activity to
 * its scan state.
 */
package com.pelmezo.ktvdaren.box;

class WelcomeInitDoneRunnable implements Runnable {

	final WelcomeInitThread welcomeThread;
	
	WelcomeInitDoneRunnable(WelcomeInitThread welcomeThread) {
		this.welcomeThread = welcomeThread;
	}

	@Override
	public void run() {
		welcomeThread.activity.showScanState();
	}

}
