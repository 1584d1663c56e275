/*
 * Ends the pull-to-refresh indicator on the activity's list view; RenqiRefreshRunnable passes it
 * along as a request's completion action.
 */
package com.pelmezo.ktvdaren.activities;

class RenqiRefreshDoneRunnable implements Runnable {
	final RenqiRefreshRunnable refreshRunnable;
	
	RenqiRefreshDoneRunnable(RenqiRefreshRunnable refreshRunnable) {
		this.refreshRunnable = refreshRunnable;
	}
    @Override
    public void run() {
    	refreshRunnable.activity.listView.onRefreshComplete();
    }
}
