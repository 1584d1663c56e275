/*
 * Prepares the member list adapter if needed and, when the activity is in list mode 2, requests
 * the first page of members.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ServiceRequest;

class SearchLoadRunnable implements Runnable {

	final IMGroupMemberSearchActivity activity;
	
	private ServiceRequest.RequestHandle cancelTask;
	
	SearchLoadRunnable(IMGroupMemberSearchActivity activity) {
		this.activity = activity;
		cancelTask = null;
	}

	@Override
	public void run() {
		if (cancelTask != null) {
			cancelTask.cancel();
		}
		
		if (activity.memberAdapter == null) {
			// The adapter is created once and reused by later runs.
			activity.memberAdapter = activity.new MemberListAdapter(0);
		}
		
		if (activity.listMode == 2) {
			// Mode 0 asks for a first page that replaces the list.
			activity.memberAdapter.requestMembers(null, 0);
		}
	}
}
