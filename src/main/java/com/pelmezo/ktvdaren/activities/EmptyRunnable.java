/*
 * A Runnable whose run method does nothing; it only keeps its owning search task.
 */
package com.pelmezo.ktvdaren.activities;

class EmptyRunnable implements Runnable {

	final SearchResultCallback owner;
	
	EmptyRunnable(SearchResultCallback owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
	}
}
