/*
 * Runnable that, when run, asks the owning RenqiRefreshTask to notify its container through
 * notifyContainer.
 */
package com.pelmezo.ktvdaren.activities.family;

class RenqiRefreshFinishRunnable implements Runnable {
	
	final RenqiRefreshRunnable runner;

	RenqiRefreshFinishRunnable(RenqiRefreshRunnable runner) {
		this.runner = runner;
	}

	@Override
	public void run() {
		runner.task.notifyContainer();
	}

}
