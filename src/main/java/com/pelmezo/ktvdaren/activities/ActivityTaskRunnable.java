package com.pelmezo.ktvdaren.activities;

/**
 * Runs the owning task's submit when posted or executed.
 */
class ActivityTaskRunnable implements Runnable {

	final AccompanyErrorSubmitTask owner;
	
	ActivityTaskRunnable(AccompanyErrorSubmitTask pOwner) {
		super();
		owner = pOwner;
	}

	@Override
	public void run() {
		owner.submit();
	}
}
