package com.pelmezo.ktvdaren.box;

/**
 * Finish callback that ends the list view's pull-to-refresh state.
 */
class GedanRefreshRunnable implements Runnable{

	final GedanLoadRunnable parent;
	
	GedanRefreshRunnable(GedanLoadRunnable parent){
		this.parent = parent;
	}
	
	@Override
	public void run() {
		parent.activity.listView.onRefreshComplete();
	}
	
	
}
