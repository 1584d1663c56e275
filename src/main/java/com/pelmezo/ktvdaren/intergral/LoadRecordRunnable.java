/*
 * Does nothing while the owner has no adapter; mode 0 reloads from the first page.
 */
package com.pelmezo.ktvdaren.intergral;

/**
 * Posted by postLoadRecordTask: reloads the gift's records from page 1.
 */
class LoadRecordRunnable implements Runnable {
	final IntegralReciveDetailAty owner;

	LoadRecordRunnable(IntegralReciveDetailAty activity) {
		this.owner = activity;
	}

	@Override
	public void run() {
		if (owner.adapter != null) {
			owner.adapter.loadRecords(null, 0);
		}
	}
}
