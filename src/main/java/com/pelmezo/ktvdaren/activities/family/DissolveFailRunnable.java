/*
 * Posted by DissolveFamilyCallback after a non-zero dissolve result; it re-enables the dissolve
 * button and stops blankView from taking clicks.
 */
package com.pelmezo.ktvdaren.activities.family;

class DissolveFailRunnable implements Runnable {
	
	final DissolveFamilyCallback callback;

	DissolveFailRunnable(DissolveFamilyCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.activity.dissolveButton.setClickable(true);
		callback.activity.blankView.setClickable(false);
	}
	
}
