/*
 * Resets the ad view of the held layout task when run.
 */
package com.pelmezo.ktvdaren.model;

class AdRefreshRunnable implements Runnable {
	final ADViewLayoutTask holder;
	
	AdRefreshRunnable(ADViewLayoutTask adViewLayoutTask) {
		this.holder = adViewLayoutTask;
	}
	
	@Override
	public void run() {
		holder.view.reset();
	}
}
