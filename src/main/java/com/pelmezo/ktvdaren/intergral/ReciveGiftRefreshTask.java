/*
 * Refresh callback for the received-gift list: once the activity's adapter exists, it asks that
 * adapter to load again from the start.
 */
package com.pelmezo.ktvdaren.intergral;

/**
 * Run by the pull-to-refresh list: reloads the received gifts from page 1.
 */
class ReciveGiftRefreshTask implements Runnable {
	final IntegralReciveGiftAty owner;

	ReciveGiftRefreshTask(IntegralReciveGiftAty activity) {
		this.owner = activity;
	}

	@Override
	public void run() {
		// Before the adapter is set, a refresh does nothing.
		if (owner.adapter != null) {
			owner.adapter.loadPage(null, 0);
		}
	}
}
