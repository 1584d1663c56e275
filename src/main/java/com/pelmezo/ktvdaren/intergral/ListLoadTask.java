/*
 * Mode 0 reloads from the start; the count refresh is posted even when there is no adapter yet.
 */
package com.pelmezo.ktvdaren.intergral;

/**
 * Run by the pull-to-refresh list: reloads the records from page 1 and the gift's counts.
 */
class ListLoadTask implements Runnable {
	final IntegralReciveDetailAty owner;

	ListLoadTask(IntegralReciveDetailAty activity) {
		this.owner = activity;
	}

	@Override
	public void run() {
		if (owner.adapter != null) {
			owner.adapter.loadRecords(null, 0);
		}
		owner.postRefreshCountTask();
	}
}
