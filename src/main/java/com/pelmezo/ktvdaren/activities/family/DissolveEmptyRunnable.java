/*
 * Posted by DissolveFamilyCallback after an empty dissolve result; it re-enables the dissolve
 * button and stops blankView from taking clicks.
 */
package com.pelmezo.ktvdaren.activities.family;

class DissolveEmptyRunnable implements Runnable {
	
	final DissolveFamilyCallback callback;

	DissolveEmptyRunnable(DissolveFamilyCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.activity.dissolveButton.setClickable(true);
		callback.activity.blankView.setClickable(false);
	}
	
}
