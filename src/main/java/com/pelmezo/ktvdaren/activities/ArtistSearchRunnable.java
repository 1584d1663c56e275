/*
 * Searches singers for the activity's current searchText, creating the activity's singerAdapter on
 * first use so the text watcher and the result callback keep working on the same adapter.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ServiceRequest;

class ArtistSearchRunnable implements Runnable {
	final ArtistSearchActivity activity;
	private ServiceRequest.RequestHandle callback;
	
	ArtistSearchRunnable(ArtistSearchActivity activity) {
		this.activity = activity;
		callback = null;
	}

	@Override
	public void run() {
		if(callback != null) {
			callback.cancel();
		}
		
		if(activity.singerAdapter == null) {
			activity.singerAdapter = activity.new SingerAdapter();
		}
		activity.singerAdapter.searchSingers(activity.searchText);
	}
	
}
