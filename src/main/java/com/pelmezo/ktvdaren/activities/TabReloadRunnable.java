/*
 * Reloads the classes with no completion callback, so no refresh state is ended.
 */
package com.pelmezo.ktvdaren.activities;

class TabReloadRunnable implements Runnable {

	final DiangeTabActivityStyle2 activity;

	TabReloadRunnable(DiangeTabActivityStyle2 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadClasses(null);
	}

}
