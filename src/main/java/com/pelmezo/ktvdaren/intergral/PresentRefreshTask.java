/*
 * Restarts the presents grid at page 1 and loads it again.
 */
package com.pelmezo.ktvdaren.intergral;

class PresentRefreshTask implements Runnable {
	final PresentDisplayAty owner;
	
	PresentRefreshTask(PresentDisplayAty activity) {
		this.owner = activity;
	}

	@Override
	public void run() {
		owner.resetPage();
		owner.loadPage(owner.getPage());
	}
}
