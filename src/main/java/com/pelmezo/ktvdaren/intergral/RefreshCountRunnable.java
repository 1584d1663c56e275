/*
 * Delayed callback that makes the detail activity request the gift count again; it holds the
 * activity until it runs.
 */
package com.pelmezo.ktvdaren.intergral;

/**
 * Posted by postRefreshCountTask: asks again how many of the gift the user holds and can use.
 */
class RefreshCountRunnable implements Runnable {
	final IntegralReciveDetailAty owner;

	RefreshCountRunnable(IntegralReciveDetailAty activity) {
		this.owner = activity;
	}

	@Override
	public void run() {
		owner.requestGiftCount();
	}
}
