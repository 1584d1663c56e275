/*
 * Timer callback that reports status 2 for the start-up delay step.
 */
package com.pelmezo.ktvdaren.activities;

class StartDelayRunnable implements Runnable {
	final StartDelayStep parent;

	StartDelayRunnable(StartDelayStep parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.updateStatus(2);
	}
}
