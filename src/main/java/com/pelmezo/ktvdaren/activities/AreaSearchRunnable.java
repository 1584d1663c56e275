/*
 * Runs the area search for the activity's current keyword, creating the activity's searchAdapter
 * on first use so later text changes and result callbacks share one adapter instance.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ServiceRequest;

class AreaSearchRunnable implements Runnable {
	final AreaSearchActivity activity;
	private ServiceRequest.RequestHandle callback;
	
	AreaSearchRunnable(AreaSearchActivity activity) {
		this.activity = activity;
		callback = null;
	}

	@Override
	public void run() {
		if(callback != null) {
			callback.cancel();
		}
		if(activity.searchAdapter == null) {
			activity.searchAdapter = activity.new SearchResultAdapter();
		}
		activity.searchAdapter.searchLocations(activity.keyword);
	}
	
}
