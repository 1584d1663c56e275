/*
 * Clears the group's exitPending flag when run, so a later check sees it false.
 */
package com.pelmezo.ktvdaren.activities;

class GroupResetRunnable implements Runnable {
	final AbstractActivityGroup group;
	
	GroupResetRunnable(AbstractActivityGroup group) {
		this.group = group;
	}

	@Override
	public void run() {
		group.exitPending = false; 
	}

}
