/*
 * Releases a VoiceHub's native data once and then unloads VoiceHub; a call made while a release is
 * running or done returns true at once.
 */
package com.pelmezo.ktvdaren.im;

import java.util.concurrent.Callable;

class HubReleaseTask implements Callable<Boolean> {
	final VoiceHub hub;
	
	HubReleaseTask(VoiceHub h) {
		this.hub = h;
	}
	
	@Override
	public Boolean call() throws Exception {
		return doRelease();
	}
	
	// state 2: releasing, 3: released
	public Boolean doRelease() throws Exception {
		synchronized (hub) {
			switch (hub.mState) {
				case 2:
				case 3:
					return true;
				default:
					hub.mState = 2;
					break;
			}
		}
		
		// The native release runs outside the monitor but while holding token.
		hub.token.acquire();
		hub.nativeRelease(hub.mJNIData);
		hub.mState = 3;
		hub.token.release();
		
		VoiceHub.unload();
		
		return null;
	}	
}
