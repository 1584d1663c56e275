/*
 * Completion for a section reload that ends the list's pull-to-refresh state.
 * SectionRefreshRunnable passes it to requestSections.
 */
package com.pelmezo.ktvdaren.activities.bbs;

class SectionLoadRunnable implements Runnable {

	final SectionRefreshRunnable parent;


	SectionLoadRunnable(SectionRefreshRunnable parent) {
		this.parent = parent;
	}


	@Override
	public void run() {
		parent.activity.listView.onRefreshComplete();
	}
}
