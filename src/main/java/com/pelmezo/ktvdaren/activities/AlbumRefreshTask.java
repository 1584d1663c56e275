/*
 * Edge-triggered refresh task; each execute call starts a new thread running AlbumRefreshRunnable,
 * so repeated calls can overlap.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.EdgeTask;

class AlbumRefreshTask extends EdgeTask {

    final PhotoAlbumAllActivity2 activity;

    AlbumRefreshTask(final PhotoAlbumAllActivity2 activity, final EdgeTask.Edge edge) {
        super(edge);
        this.activity = activity;
    }

    @Override
    public void execute() {
        final AlbumRefreshRunnable runnable = new AlbumRefreshRunnable(this);
        new Thread(runnable).start();
    }
}
