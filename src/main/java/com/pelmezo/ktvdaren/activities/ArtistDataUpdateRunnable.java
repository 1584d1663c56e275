/*
 * Applies a finished ArtistDataLoadTask's singers and sections to the adapter, gives the
 * activity's sectionList the same sections list, then notifies the adapter to redraw.
 */
package com.pelmezo.ktvdaren.activities;

class ArtistDataUpdateRunnable implements Runnable {
	
	final ArtistDataLoadTask loadTask;
	
	ArtistDataUpdateRunnable(ArtistDataLoadTask loadTask) {
		this.loadTask = loadTask;
	}

	@Override
	public void run() {
        loadTask.adapter.singers = loadTask.singers;
        loadTask.adapter.sections = loadTask.sections;
        loadTask.adapter.outer.sectionList = loadTask.adapter.sections;
        loadTask.adapter.notifyDataSetChanged();
	}
	
}
