package com.pelmezo.ktvdaren.box;

/**
 * Finish callback that ends the list view's pull-to-refresh state.
 */
class DiangeLoadInnerRunnable implements Runnable{

	final DiangeLoadRunnable parent;
	
	DiangeLoadInnerRunnable(DiangeLoadRunnable parent){
		this.parent = parent;
	}
	@Override
	public void run() {
		parent.activity.listView.onRefreshComplete();
	}

}
