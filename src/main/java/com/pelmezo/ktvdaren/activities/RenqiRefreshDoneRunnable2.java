/*
 * Posted when a pull-to-refresh load ends; it tells the list view that the refresh is complete.
 */
package com.pelmezo.ktvdaren.activities;

class RenqiRefreshDoneRunnable2 implements Runnable {
	
	final RenqiRefreshRunnable2 refresh;
	
	
	RenqiRefreshDoneRunnable2(RenqiRefreshRunnable2 refresh) {
		this.refresh = refresh;
	}

	@Override
	public void run() {
			refresh.activity.listView.onRefreshComplete();
	}

}
