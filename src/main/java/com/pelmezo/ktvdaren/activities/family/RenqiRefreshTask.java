/*
 * Edge task whose execute starts a new thread running RenqiRefreshRunnable, so the reload does not
 * run on the caller's thread.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.model.EdgeTask;

class RenqiRefreshTask extends EdgeTask {
	
	final FamilyAlbumAty activity;

	RenqiRefreshTask(FamilyAlbumAty activity, Edge edge) {
		super(edge);
		this.activity = activity;
	}

	@Override
	public void execute() {
		new Thread(new RenqiRefreshRunnable(this)).start();
	}
	
}
