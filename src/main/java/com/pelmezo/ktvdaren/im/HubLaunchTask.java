/*
 * Launches a VoiceHub at most once, holding the hub's monitor so that concurrent callers share one
 * launch and read its outcome from mState.
 */
package com.pelmezo.ktvdaren.im;

import java.util.concurrent.Callable;

class HubLaunchTask implements Callable<Boolean> {
	final VoiceHub hub;
	
	HubLaunchTask(VoiceHub h) {
		this.hub = h;
	}
	
	@Override
	public Boolean call() throws Exception {
		return doLaunch();
	}
	
	// state 0: not launched yet, 1: launched, -1: launch failed
	public Boolean doLaunch() throws Exception {
		synchronized (hub) {
			switch (hub.mState) {
				case 0:
					// A failed launch stores -1, after which every later call returns false
					// without trying again.
					if (hub.launch()) {
						hub.mState = 1;
						return true;
					} else {
						hub.mState = -1;
						return false;
					}
				case 1:
					return true;
				default:
					return false;
			}
		}
	}
}
