/*
 * Edge task that starts the initial load of the user's works on a new thread.
 * SelectZuopinLoaderTask makes the request, and SelectZuopinLoaderCallback calls notifyContainer
 * when run.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.EdgeTask;

class SelectZuopinAsyncLoader extends EdgeTask{

	final SelectZuopinAty activity;

	SelectZuopinAsyncLoader(SelectZuopinAty activity, EdgeTask.Edge edge) {
		super(edge);
		this.activity = activity;
	}

	@Override
	public void execute() {
		// Each execute call starts a separate thread.
		new Thread(new SelectZuopinLoaderTask(this)).start();
	}
}
