package com.pelmezo.ktvdaren.activities;

/**
 * Shows the owning task's success toast when posted.
 */
class ActivityTaskRunnable implements Runnable {

	final AccompanyErrorSubmitTask owner;
	
	ActivityTaskRunnable(AccompanyErrorSubmitTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.showSuccessToast();
	}
}
