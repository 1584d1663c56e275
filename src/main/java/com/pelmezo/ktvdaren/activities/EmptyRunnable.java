package com.pelmezo.ktvdaren.activities;

/**
 * A Runnable whose run does nothing.
 */
class EmptyRunnable implements Runnable {

	final SearchResultCallback owner;
	
	EmptyRunnable(SearchResultCallback pOwner) {
		super();
		owner = pOwner;
	}

	@Override
	public void run() {
	}
}
