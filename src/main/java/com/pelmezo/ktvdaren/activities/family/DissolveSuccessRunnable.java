/*
 * Posted by DissolveFamilyCallback after a successful dissolve; it re-enables the dissolve button
 * and stops blankView from taking clicks.
 */
package com.pelmezo.ktvdaren.activities.family;

class DissolveSuccessRunnable implements Runnable {

	final DissolveFamilyCallback callback;

	DissolveSuccessRunnable(DissolveFamilyCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.activity.dissolveButton.setClickable(true);
		callback.activity.blankView.setClickable(false);
	}

}
